/*
 * ActiveAndroid row for tr_release_product, keyed by _id, pairing a product_id with a release_date
 * kept as text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_release_product",id = "_id")
public class ReleaseProductModel extends BaseModel{

    @Column(name = "product_id")
    public int product_id;

    @Column(name = "release_date")
    public String release_date;

}
