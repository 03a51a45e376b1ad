/*
 * Response data for a computed loan quote: the same five rate and fee fields as CalculateEntity,
 * plus comprehensive fee, coupon deduction, loan amount, repayment amount and total fee. All
 * values are strings, so any arithmetic requires parsing first.
 */
package com.dravadex.xyhs.entity;

public class CalculateresultEntity extends BaseEntity<CalculateresultEntity.Calculateresult> {
    public static class Calculateresult {
        /**
         * user_management_fee: 用户管理费，loan_inerest_rate：利息 platform_management_fee：平台管理费，quick_trial_fee：极速审核费， collection_of_channel_fee：渠道代收费
         * total_fee:综合费用,coupon_fee: 抵价券,amount:借款金额,return_fee：还款金额,
         */
        public String loan_inerest_rate;
        public String user_management_fee;
        public String quick_trial_fee;
        public String platform_management_fee;
        public String collection_of_channel_fee;
        public String comprehensive_fee;
        public String coupon_fee;
        public String amount;
        public String return_fee;
        public String total_fee;
    }
}
