/*
 * ActiveAndroid row for m_frame_size, keyed by _id; FrameProductModel and TempFrameProductModel
 * store this frame_size_id value in their own frame_size_id.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "m_frame_size",id = "_id")
public class FrameSizeModel extends BaseModel {

    @Column(name = "frame_size_id")
    public int frame_size_id;

    @Column(name = "rank")
    public int rank;

    @Column(name = "name")
    public String name;

    /**
     * frame_size is text and separate from the integer frame_size_id.
     */
    @Column(name = "frame_size")
    public String frame_size;

    @Column(name = "main_list_image")
    public String main_list_image;

    @Column(name = "main_image")
    public String main_image;

    @Column(name = "sub_image1")
    public String sub_image1;

    @Column(name = "create_date")
    public String create_date;

    @Column(name = "update_date")
    public String update_date ;

}
