/*
 * Response data with available, borrow minimum, repayment minimum and plain amounts, all as
 * strings.
 */
package com.dravadex.xyhs.entity;

public class GetAmountEntity extends BaseEntity<GetAmountEntity.GetAmount> {
    public static class GetAmount{
        public String avilable_amount;
        public String borrow_min_amount;
        public String amount;
        public String repayment_min_amount;

    }
}
