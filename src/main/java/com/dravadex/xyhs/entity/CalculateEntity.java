/*
 * Response data with the loan fee parts named in the field note, an interest rate and four fees,
 * kept as strings for display or parsing.
 */
package com.dravadex.xyhs.entity;

public class CalculateEntity extends BaseEntity<CalculateEntity.Calculate> {
    public static class Calculate {
        /**
         * user_management_fee: 用户管理费，loan_inerest_rate：利息 platform_management_fee：平台管理费，quick_trial_fee：极速审核费， collection_of_channel_fee：渠道代收费
         */
        public String loan_inerest_rate;
        public String user_management_fee;
        public String quick_trial_fee;
        public String platform_management_fee;
        public String collection_of_channel_fee;
    }
}
