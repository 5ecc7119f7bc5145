/*
 * ActiveAndroid row for m_frame_product, keyed by _id, describing a product tied to a frame size
 * through frame_size_id.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_frame_product",id = "_id")
public class FrameProductModel extends BaseModel {

    @Column(name = "product_id")
    public int product_id ;

    @Column(name = "frame_size_id")
    public int  frame_size_id;

    @Column(name = "name")
    public String name;

    @Column(name = "main_image")
    public String main_image;

    @Column(name = "sub_image1")
    public String sub_image1;

    @Column(name = "main_list_image")
    public String main_list_image;

    /**
     * Stored as text here, while CharacterProductModel keeps exchange_point_num as an integer, so
     * numeric use needs parsing first.
     */
    @Column(name = "exchange_point_num")
    public String exchange_point_num;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

    @Column(name = "paid_flg")
    public String paid_flg;

}
