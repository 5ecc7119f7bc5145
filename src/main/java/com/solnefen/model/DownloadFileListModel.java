/*
 * ActiveAndroid row for tr_download_file_list, keyed by _id, recording a file URL, its type, its
 * size as text and a boolean completion flag.
 */
package com.solnefen.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solnefen.model.dao.BaseModel;

@Table(name = "tr_download_file_list", id = "_id")
public class DownloadFileListModel extends BaseModel {

    @Column(name = "file_url")
    public String file_url;

    @Column(name = "complete_flag")
    public boolean complete_flag;

    @Column(name = "file_type")
    public String file_type;

    @Column(name = "file_sIze_kb")
    public String file_sIze_kb;

}
