/*
 * Carries the confirmOrder answer: the lease terms for a phone that is sold and rented back. Every
 * figure is kept as the server's text and is read only through getters.
 */
package com.dravadex.xyhs.entity;

/**
 * 确认出售并租回 (confirmOrder)：租赁条款
 */
public class ConfirmOrderEntity extends BaseEntity<ConfirmOrderEntity.ConfirmOrder> {

    public static class ConfirmOrder {

        private String mobilType;
        /**
         * Money and counts are strings here, so any sum or comparison must parse them first.
         */
        private String repurchasePrice;//回购价
        private String days;//租期
        private String renewCount;//期数
        private String rent;//租金
        private String deposit;//押金
        private String totalFee;//到账金额
        private String defaultNotice;//违约提示

        public String getMobilType() {
            return mobilType;
        }

        public String getRepurchasePrice() {
            return repurchasePrice;
        }

        public String getDays() {
            return days;
        }

        public String getRenewCount() {
            return renewCount;
        }

        public String getRent() {
            return rent;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public String getDefaultNotice() {
            return defaultNotice;
        }
    }
}
