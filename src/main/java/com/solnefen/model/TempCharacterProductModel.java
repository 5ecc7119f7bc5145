/*
 * ActiveAndroid row for temp_character_product, keyed by _id, holding product ids with their
 * category ids and update_date text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "temp_character_product",id = "_id")
public class TempCharacterProductModel extends BaseModel {

    @Column(name = "product_id")
    public int product_id;

    /**
     * Same field-to-column mapping as CharacterProductModel: parent_category_id maps to
     * main_category_id and category_id maps to sub_category_id.
     */
    @Column(name = "main_category_id")
    public int parent_category_id;

    @Column(name = "sub_category_id")
    public int category_id;

    @Column(name = "update_date")
    public String update_date;

}
