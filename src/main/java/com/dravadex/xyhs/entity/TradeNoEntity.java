/*
 * Unlike the Sendsms wrapper, this does not extend BaseEntity; it carries its own success flag,
 * error fields and a DataBean shaped like Sendsms.DataBean.
 */
package com.dravadex.xyhs.entity;

public class TradeNoEntity {

    public boolean success;
    public String errorCode;
    public String errorMsg;
    public DataBean data;

    public static class DataBean {

        public String code;
        public String desc;
        public String trade_no;
        public String trans_id;
        public Object org_code;
        public Object org_desc;
        public String fee;
    }
}
