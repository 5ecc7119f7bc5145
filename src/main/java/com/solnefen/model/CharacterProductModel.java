/*
 * ActiveAndroid row for m_character_product, keyed by _id, holding a product's names, images,
 * exchange values and category ids.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_character_product", id = "_id")
public class CharacterProductModel extends BaseModel {

    @Column(name = "product_id")
    public int product_id;

    @Column(name = "rank")
    public int rank;

    @Column(name = "name")
    public String name;

    @Column(name = "main_image")
    public String main_image;

    @Column(name = "sub_image1")
    public String sub_image1;

    @Column(name = "main_list_image")
    public String main_list_image;

    @Column(name = "exchange_type")
    public int exchange_type;

    @Column(name = "exchange_point_num")
    public int exchange_point_num;

    /**
     * The field is named parent_category_id but maps to column main_category_id, so queries must
     * use the column name, not the field name.
     */
    @Column(name = "main_category_id")
    public int parent_category_id;

    /**
     * Likewise category_id maps to column sub_category_id; TempCharacterProductModel uses the same
     * pairing.
     */
    @Column(name = "sub_category_id")
    public int category_id;

    @Column(name = "category_name")
    public String category_name;

    @Column(name = "view_rank")
    public String view_rank;

    @Column(name = "view_rank_sub")
    public String view_rank_sub;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

    @Column(name = "paid_flg")
    public String paid_flg;

}
