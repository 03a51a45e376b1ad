/*
 * RentMobil keeps every value, endtime included, as a public String with no accessors, and is
 * BaseEntity's type argument.
 */
package com.dravadex.xyhs.entity;

public class RentMobilEntity extends BaseEntity<RentMobilEntity.RentMobil> {

    public static class RentMobil {
        public String status;
        public String maxRecoveryPrice;
        public String recoveryPrice;
        public String memorySize;
        public String mobilType;
        public String poster;
        public String deposit;
        public String orderID;
        public String days;
        public String rent;
        public String totalFee;
        /**
         * A String here, whereas CurrentOrderBean stores endtime as a long.
         */
        public String endtime;

        public String defaultNotice;
        public String renewCount;
    }
}
