package com.dravadex.xyhs.entity;

public class BorrowInfoEntity extends BaseEntity<BorrowInfoEntity.BorrowInfo> {
    /**
     * Every amount, fee, day count and date is a string as received, so parse before computing.
     * Fees absent from a response stay null.
     */
    public static class BorrowInfo {
        /**
         * id: 申请ID，
         * type：借款/还款， status：状态-status_value：进件的状态， loan_amount：借款金额
         * day: 借款天数，interest: 利息， installment_fee: 分期服务费，， quick_trial_fee: 快速自动审核通道费，， platform_management_fee：平台管理费，， collection_of_channel_fee: 渠道代收费， staging_management_fee: 分期管理费，， user_management_fee：用户管理费，
         * overdue_interest: 逾期利息，overdue_liquidation: 逾期清算费，overDay: 因逾期费用已增加天数，should_paid_amount: 还款金额，可选，借款，可选 get_loan_amount: 到手金额套现，无可选
         * pdf_consult: 合同链接，pdf_borrow: 借款协议，loan_end_time: 到期日期，arrived_time: 预计到账时间（成功借款后显示）
         * crdate: 申请时间
         */

        public String collection_of_channel_fee;
        public String overdue_liquidation;
        public String platform_management_fee;
        public String pdf_borrow;
        public String type;
        public String arrived_time;
        public String status;
        public String should_paid_amount;
        public String installment_fee;
        public String interest;
        public String id;
        public String loan_amount;
        /**
         * Not listed in the note above.
         */
        public String contract_id;
        public String crdate;
        public String loan_end_time;
        public String quick_trial_fee;
        public String status_value;
        public String staging_management_fee;
        public String pdf_consult;
        public String overdue_interest;
        public String borrow_status;
        public String day;
        public String user_management_fee;
        public String user_id;
        public String get_loan_amount;
        /**
         * A plain string here, unlike the CouponBean object in AmortizationLoanEntity.
         */
        public String coupon;
        /**
         * Days added because of overdue charges, kept as a string.
         */
        public String overDay;
        /**
         * 分期利息（type "1" 的分期借款）
         */
        public String interest_in_installments;
    }
}
