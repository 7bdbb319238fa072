package com.drararia.analytics.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

/**
 * A stored report: type 0 open, 1 activity, 2 pager, 3 custom event; state 0 is waiting to be sent.
 */
@Table(name = "report_event")
public class ReportEvent {
    @Column(name = "_id", isId = true)
    public long id;
    @Column(name = "type")
    public int type;
    @Column(name = "activityName")
    public String activityName;
    @Column(name = "duration")
    public long duration;
    @Column(name = "time")
    public long time;
    @Column(name = "eventId")
    public String eventId;
    @Column(name = "eventParams")
    public String eventParams;
    @Column(name = "eventDuration")
    public long eventDuration;
    @Column(name = "errorCount")
    public int errorCount;
    @Column(name = "state")
    public int state;
}
