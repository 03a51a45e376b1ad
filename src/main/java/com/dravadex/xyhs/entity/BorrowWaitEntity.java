/*
 * Response data with the amounts and counts of pending and overdue repayments, each value paired
 * with a label field; all are strings as received.
 */
package com.dravadex.xyhs.entity;

/**
 * 待还款
 */
public class BorrowWaitEntity extends BaseEntity<BorrowWaitEntity.WaitBean> {
    public static class WaitBean {
        /**
         * wait_amount: 待还款金额，wait_amount_label: 待还款金额标记， overdue_quantity：逾期笔数，overdue_quantity_label: 逾期笔数标记
         */
        public String wait_amount_label;
        public String wait_amount;
        public String wait_quantity;
        public String wait_quantity_label;
        public String overdue_quantity;
        public String overdue_quantity_label;

    }
}
