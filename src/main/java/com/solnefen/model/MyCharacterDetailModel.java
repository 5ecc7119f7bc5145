/*
 * ActiveAndroid row for tr_my_character_detail, keyed by _id, pairing a my_character_id with a
 * product_id, plus date text and a text del_flg.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_my_character_detail",id = "_id")
public class MyCharacterDetailModel extends BaseModel {

    @Column(name = "my_character_id")
    public int my_character_id;

    @Column(name = "product_id")
    public int product_id;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

    @Column(name = "del_flg")
    public String del_flg;
}
