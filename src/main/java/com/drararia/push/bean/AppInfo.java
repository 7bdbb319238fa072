/*
 * Holds one app a push offers, with its download state and file path, mapped to the app_info table
 * through the Column annotations. The unannotated fields, such as description, screenshots and
 * recommendList, come from the server's answer and have no column mapping.
 */
package com.drararia.push.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

import java.util.List;

/**
 * An app offered by a push. state: 123 downloading, 124 update, 126 not downloaded, 127 downloaded,
 * 128 download failed, 130 installed, 133 waiting.
 */
@Table(name = "app_info")
public class AppInfo {
    /**
     * Row id, marked isId; AppInfoDb's updateById and deleteById find the row by it.
     */
    @Column(name = "_id", isId = true)
    public long id;
    @Column(name = "appId")
    public String appId;
    @Column(name = "title")
    public String title;
    @Column(name = "appIcon")
    public String appIcon;
    @Column(name = "packageName")
    public String packageName;
    @Column(name = "size")
    public long size;
    @Column(name = "score")
    public float score;
    @Column(name = "state")
    public int state;
    /**
     * Replaced by AppListActivity with the push its list was opened for.
     */
    @Column(name = "pushId")
    public int pushId;
    @Column(name = "md5")
    public String md5;
    @Column(name = "filePath")
    public String filePath;
    @Column(name = "downloadUrl")
    public String downloadUrl;
    public String backgroundIcon;
    public int downloadVl;
    public String description;
    public List<String> screenshots;
    public String[] recommends;
    public List<AppInfo> recommendList;
    public int downSize;
}
