/*
 * Repayment is a flat set of public string fields given as BaseEntity's type argument, mixing bank
 * details, fee amounts and rate values.
 */
package com.dravadex.xyhs.entity;

public class RepaymentEntity extends BaseEntity<RepaymentEntity.Repayment> {

    public static class Repayment {

        public String total_fee;
        public String overdue_inerest_rate;
        public String bank_number;
        public String bank_name;
        public String bank_image;
        public String bank_number_end;
        public String bank_id;
        /**
         * Every amount and rate is text, so callers must parse it before arithmetic and handle
         * null for absent values.
         */
        public String return_fee;
        public String comprehensive_fee;
        public String overdue_liquidation;
        public String installment_fee;
        public String staging_management_fee;
        public String staging_loan_inerest_rate;
        public String staging_overdue_liquidation;
        public String staging_overdue_inerest_rate;
        public String min_amount;
        public String mix_amount;
        public String mix_percent;

        public String amount;
    }
}
