/*
 * Response whose data holds the early-repayment figures named in the field note: available amount,
 * amount needed, next repayment date and one coupon. Every value is a string, so amounts and dates
 * need parsing before use, and data applies only when isOk sees code 0.
 */
package com.dravadex.xyhs.entity;

/**
 * 还款中提前还款
 */
public class AmortizationLoanEntity extends BaseEntity<AmortizationLoanEntity.AmortizationLoan> {
    public static class AmortizationLoan {
        /**
         * 提前还款
         * avilable_amount：使用额度， next_date：下个月还款时间， add_mount：所需额度
         */
        public String avilable_amount;
        public String add_mount;
        public String next_date;
        /**
         * 抵价券
         */
        public CouponBean coupon;

        public static class CouponBean {
            public String id;
            public String title;
            public String discount;
            public String limit;
            public String start_time;
            public String end_time;
            public String status;
            public String status_name;
            public String is_limit;


        }
    }
}
