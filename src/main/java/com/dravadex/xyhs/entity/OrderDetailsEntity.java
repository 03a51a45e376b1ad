/*
 * Response data for one rental order: number, status code and name, device type, deduction, fees,
 * deposit, rent, totals, overdue charges and days, renewal count and dates. Money and counts are
 * strings. agreements lists name and url pairs, and Agreement is nested in the outer class, not in
 * OrderDetails.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class OrderDetailsEntity extends BaseEntity<OrderDetailsEntity.OrderDetails>{
    public static class OrderDetails{
        public String orderNo;//订单单号
        public String status;//订单状态编码
        public String statusName;//订单状态
        public String mobilType;//设备类型
        public String totalCutPrice;//总减免
        public String recoveryPrice;//恢复费用
        public String deposit;//押金费用
        public String rent;//租金
        public String totalPay;//支付总租金
        public String overdueLiquidation;//已经产生清算费
        public String overdueInterest;//逾期利息
        public String overdueDays;//逾期天数
        public String isOrderCut;//是否减免
        public String crdate;//租赁日期
        public String endDate;//租赁结束时间
        public String arrivedTime;//预计到货时间
        public String days;
        public String is_overdue;
        public String renewCount;//续租次数
        public List<Agreement> agreements;
    }

    public static class Agreement {
        public String name;
        public String url;
    }
}
