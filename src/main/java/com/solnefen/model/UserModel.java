/*
 * ActiveAndroid row for m_user, keyed by _id, holding account fields plus the last update text for
 * my-character data.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_user",id = "_id")
public class UserModel extends BaseModel{

    /**
     * member_id is a String here, while MyCharacterModel stores member_id as an int, so values
     * must be converted between the two.
     */
    @Column(name = "member_id")
    public String member_id;

    @Column(name = "email")
    public String email;

    @Column(name = "nick_name")
    public String nick_name;

    @Column(name = "token")
    public String token;

    @Column(name = "question_type")
    public int question_type;

    @Column(name = "answer")
    public String answer;

    @Column(name = "my_character_data_last_update")
    public String my_character_data_last_update;

}
