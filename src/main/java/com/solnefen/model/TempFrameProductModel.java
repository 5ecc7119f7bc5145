/*
 * ActiveAndroid row for temp_frame_product, keyed by _id, holding a product_id, its frame_size_id
 * and update_date text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "temp_frame_product",id = "_id")
public class TempFrameProductModel extends BaseModel{

    @Column(name = "product_id")
    public int product_id;

    @Column(name = "frame_size_id")
    public int frame_size_id;

    @Column(name = "update_date")
    public String update_date;

}
