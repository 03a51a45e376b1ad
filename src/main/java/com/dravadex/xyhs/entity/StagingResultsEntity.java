/*
 * StagingResults holds the five staging and installment fields of RepaymentCalculate plus totals
 * and rates, all as public strings, and is BaseEntity's type argument.
 */
package com.dravadex.xyhs.entity;

public class StagingResultsEntity extends BaseEntity<StagingResultsEntity.StagingResults> {

    public static class StagingResults {

        public String staging_loan_inerest_rate;
        public String staging_management_fee;
        public String staging_overdue_inerest_rate;
        public String installment_fee;
        public String staging_overdue_liquidation;
        public String total_fee;
        public String return_fee;
        public String amount;
        public String comprehensive_fee;
        public String residue_rate;
    }
}
