/*
 * Five public string fields, all named staging_ or installment_, which also appear under the same
 * names in Repayment and StagingResults.
 */
package com.dravadex.xyhs.entity;

public class RepaymentCalculateEntity extends BaseEntity<RepaymentCalculateEntity.RepaymentCalculate> {

    public static class RepaymentCalculate {

        public String staging_loan_inerest_rate;
        public String staging_management_fee;
        public String staging_overdue_inerest_rate;
        public String installment_fee;
        public String staging_overdue_liquidation;

    }
}
