/*
 * ActiveAndroid row for tr_my_character_throttle that mirrors MyCharacterModel's columns, with a
 * throttle rank instead of the view rank and no download flags. An instance is filled either as a
 * placeholder through setEnptyData or by copying from a MyCharacterModel through
 * convertToThrottleModel.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_my_character_throttle",id = "_id")
public class MyCharacterThrottleModel extends BaseModel {

    /**
     * The field name mycharacter_id maps to column my_character_id.
     */
    @Column(name = "my_character_id")
    public int mycharacter_id;

    @Column(name = "member_id")
    public int member_id;

    @Column(name = "my_character_type")
    public String my_character_type;

    @Column(name = "my_character_rank")
    public int my_character_rank;

    @Column(name = "my_character_channel")
    public String my_character_channel;

    @Column(name = "my_character_name")
    public String my_character_name;

    @Column(name = "thumnail_url")
    public String thumnail_url;

    @Column(name = "image_url")
    public String image_url;

    @Column(name = "thumnail_file")
    public String thumnail_file;

    @Column(name = "image_file")
    public String image_file;

    /**
     * The field my_character_top_throttle_rank maps to column my_character_throttle_rank;
     * convertToThrottleModel leaves it untouched, so callers set it separately.
     */
    @Column(name = "my_character_throttle_rank")
    public int my_character_top_throttle_rank;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

    @Column(name = "del_flg")
    public String del_flg;

    /**
     * Marks a slot as a placeholder with type "empty" and id 0, plus the given rank and member.
     * Every other field keeps its prior value, so reusing a filled instance leaves its old name
     * and URLs in place.
     */
    public void setEnptyData(int rank,int memberId) {
        this.my_character_top_throttle_rank = rank;
        this.member_id = memberId;
        this.my_character_type = "empty";
        this.mycharacter_id = 0;
    }

    /**
     * Copies every column the two models share, including my_character_rank, but does not touch
     * the throttle rank.
     */
    public void convertToThrottleModel(MyCharacterModel myCharacterModel){
        this.mycharacter_id = myCharacterModel.my_character_id;
        this.member_id = myCharacterModel.member_id;
        this.my_character_type = myCharacterModel.my_character_type;
        this.my_character_rank = myCharacterModel.my_character_rank;
        this.my_character_channel = myCharacterModel.my_character_channel;
        this.my_character_name = myCharacterModel.my_character_name;
        this.thumnail_url = myCharacterModel.thumnail_url;
        this.image_url = myCharacterModel.image_url;
        this.thumnail_file = myCharacterModel.thumnail_file;
        this.image_file = myCharacterModel.image_file;
        this.del_flg = myCharacterModel.del_flg;
        this.create_date = myCharacterModel.create_date;
        this.update_date = myCharacterModel.update_date;

  }
}
