/*
 * ActiveAndroid row for m_character_sub_category, keyed by _id; each field maps to the column of
 * the same name.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_character_sub_category", id = "_id")
public class CharacterSubCategoryModel extends BaseModel {

    /**
     * sub_category_id is the same column name that CharacterProductModel.category_id maps to, and
     * main_category_id matches CharacterMainCategoryModel's column.
     */
    @Column(name = "sub_category_id")
    public int sub_category_id;

    @Column(name = "main_category_id")
    public int main_category_id;

    @Column(name = "category_name")
    public String category_name;

    @Column(name = "cate_image")
    public String cate_image;

    @Column(name = "category_class")
    public String category_class;

    @Column(name = "rank")
    public int rank;

    @Column(name = "multiple_flag")
    public String multiple_flag;

    @Column(name = "view_rank")
    public String view_rank;

    @Column(name = "view_rank_sub")
    public String view_rank_sub;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

}
