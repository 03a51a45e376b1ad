/*
 * Response data naming the bank, the card's tail digits, the payout amount and the application id.
 * Only the outer class implements Serializable, not LoanRequest.
 */
package com.dravadex.xyhs.entity;

import java.io.Serializable;

public class LoanRequestEntity extends BaseEntity<LoanRequestEntity.LoanRequest> implements Serializable{
    public static class LoanRequest{
        public String bank_end;//银行卡尾数
        public String bank_name;//开户银行
        public String total_fee;//放款金额
        public String pocket_id;//进件编号
    }
}
