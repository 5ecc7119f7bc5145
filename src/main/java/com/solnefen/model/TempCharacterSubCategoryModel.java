/*
 * ActiveAndroid row for temp_character_sub_category, keyed by _id, holding a main_category_id and
 * sub_category_id pair with its update_date text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "temp_character_sub_category",id = "_id")
public class TempCharacterSubCategoryModel extends BaseModel {

    @Column(name = "main_category_id")
    public int main_category_id;

    @Column(name = "sub_category_id")
    public int sub_category_id;

    @Column(name = "update_date")
    public String update_date;

}
