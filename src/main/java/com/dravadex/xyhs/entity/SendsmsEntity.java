/*
 * Sendsms, wrapped by BaseEntity, carries its own success flag, error code and message, plus a
 * DataBean that matches TradeNoEntity.DataBean field for field.
 */
package com.dravadex.xyhs.entity;

public class SendsmsEntity extends BaseEntity<SendsmsEntity.Sendsms> {

    public static class Sendsms {

        public boolean success;
        public String errorCode;
        public String errorMsg;
        public DataBean data;

        public static class DataBean {

            public String code;
            public String desc;
            public String trade_no;
            public String trans_id;
            /**
             * org_code and org_desc are declared as Object, so callers check the runtime type
             * before casting.
             */
            public Object org_code;
            public Object org_desc;
            public String fee;
        }
    }
}
