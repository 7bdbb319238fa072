package com.drararia.analytics.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

@Table(name = "error_report")
public class ErrorReport {
    @Column(name = "_id", isId = true)
    public long id;
    @Column(name = "time")
    public long time;
    @Column(name = "errorMsg")
    public String errorMsg;
    @Column(name = "errorCount")
    public int errorCount;
    @Column(name = "state")
    public int state;
}
