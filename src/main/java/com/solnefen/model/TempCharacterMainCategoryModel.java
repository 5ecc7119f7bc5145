/*
 * ActiveAndroid row for temp_character_main_category, keyed by _id, holding only a
 * main_category_id and its update_date text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "temp_character_main_category",id = "_id")
public class TempCharacterMainCategoryModel extends BaseModel {

    @Column(name = "main_category_id")
    public int main_category_id;

    @Column(name = "update_date")
    public String update_date;

}
