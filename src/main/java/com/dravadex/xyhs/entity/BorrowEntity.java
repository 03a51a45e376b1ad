/*
 * Response whose data is a list of loan records, one Borrow per entry, each with amounts, status
 * text and an optional action label with its target.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class BorrowEntity extends BaseEntity<List<BorrowEntity.Borrow>> {
    public static class Borrow{
        public String id; //id
        public String loan_amount;//借款金额
        public String repayment_setting;//还款期限
        public String borrow_status;//借款状态
        public String status_name;//状态值
        public String amount;
        public String status;
        public String title;
        public String remark;
        public String action_label;//审核中标签
        public String action_url;//标签跳转
    }
}
