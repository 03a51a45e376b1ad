/*
 * Holds the renewPhone answer: what is owed for the current term, any overdue sums, and the
 * length, end date, count and rent of the renewal, all as server text.
 */
package com.dravadex.xyhs.entity;

/**
 * 续租信息 (renewPhone)
 */
public class RenewalEntity extends BaseEntity<RenewalEntity.Renewal> {

    public static class Renewal {

        /**
         * All amounts are strings; parse them before doing arithmetic.
         */
        private String lastRent;//本期应付租金
        private String overdueLiquidation;//逾期租金，未逾期为空
        public String overdueInterest;//逾期利息
        private String days;//续租天数
        private String endDate;//续租后到期日
        private String renewCount;//续租期数
        private String rent;//每期租金

        public String getLastRent() {
            return lastRent;
        }

        public String getOverdueLiquidation() {
            return overdueLiquidation;
        }

        public String getDays() {
            return days;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getRenewCount() {
            return renewCount;
        }

        public String getRent() {
            return rent;
        }
    }
}
