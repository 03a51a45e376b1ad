/*
 * Notice record with ids, times, title, content, type and status as strings; unlike the others, it
 * is not a BaseEntity.
 */
package com.dravadex.xyhs.entity;

public class JPushEntity {

    public String id;
    public String crdate;
    public String tstamp;
    public String user_id;
    public String notice_id;
    public String time;
    public String title;
    public String content;
    public String type;
    public String scence_id;
    public String status;
}
