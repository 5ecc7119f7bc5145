/*
 * ActiveAndroid row for the m_character_main_category table, keyed by the _id column; each public
 * field is the column of the same name.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_character_main_category", id = "_id")
public class CharacterMainCategoryModel extends BaseModel {

    @Column(name = "main_category_id")
    public int main_category_id;

    @Column(name = "rank")
    public int rank;

    @Column(name = "category_name")
    public String category_name;

    @Column(name = "cate_image")
    public String cate_image;

    @Column(name = "category_class")
    public String category_class;

    @Column(name = "multiple_flag")
    public String multiple_flag;

    /**
     * view_rank and view_rank_sub are text while rank is an integer, so ordering on them in SQL is
     * text order, where "10" sorts before "9".
     */
    @Column(name = "view_rank")
    public String view_rank;

    @Column(name = "view_rank_sub")
    public String view_rank_sub;

    @Column(name = "character_type")
    public String character_type;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

}
