/*
 * ActiveAndroid row for m_point_product, keyed by _id, pairing a product with an integer
 * exchange_point and an integer comsume_gem amount.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_point_product",id = "_id")
public class PointProductModel extends BaseModel{

    @Column(name = "product_id")
    public int product_id;

    @Column(name = "product_name")
    public String product_name;

    @Column(name = "exchange_point")
    public int exchange_point;

    /**
     * comsume_gem is the actual column name, so queries must spell it as written.
     */
    @Column(name = "comsume_gem")
    public int comsume_gem;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

}
