/*
 * ActiveAndroid row for tr_purchase_history, keyed by _id, holding one record per event; every
 * column is text.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_purchase_history",id = "_id")
public class PurchaseHistoryModel extends BaseModel{

    @Column(name = "gd_event_type")
    public String gd_event_type;

    @Column(name = "gd_datetime")
    public String gd_datetime;

    /**
     * Amount and balance are strings, so arithmetic or numeric sorting needs parsing first; text
     * order puts "100" before "20".
     */
    @Column(name = "gd_purchase_amount")
    public String gd_purchase_amount;

    @Column(name = "gd_balance")
    public String gd_balance;

    @Column(name = "gd_type")
    public String gd_type;

    @Column(name = "item_id")
    public String item_id;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date;

}
