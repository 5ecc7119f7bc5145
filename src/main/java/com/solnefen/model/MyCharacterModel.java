/*
 * ActiveAndroid row for tr_my_character, keyed by _id, holding a member's character with its type,
 * rank, channel, name, URLs, local file names and download flags.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_my_character",id = "_id")
public class MyCharacterModel extends BaseModel {

    @Column(name = "my_character_id")
    public int my_character_id;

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

    /**
     * thumnail_dl_complete_flag and image_dl_complete_flag are kept apart from the URL and file
     * columns; MyCharacterThrottleModel.convertToThrottleModel copies neither of them, nor
     * my_character_top_view_rank.
     */
    @Column(name = "thumnail_dl_complete_flag")
    public boolean thumnail_dl_complete_flag;

    @Column(name = "image_dl_complete_flag")
    public boolean image_dl_complete_flag;

    @Column(name = "image_file")
    public String image_file;

    @Column(name = "my_character_top_view_rank")
    public int my_character_top_view_rank;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

    @Column(name = "del_flg")
    public String del_flg;
}
