/*
 * Response whose data is a list of coupons, each with id, title, validity window, spending limit,
 * discount and status fields, all strings.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class CouponEntity extends BaseEntity<List<CouponEntity.Coupon>> {
    public static class Coupon{
        /**
         * status:状态值，0：已过期, id: 优惠券id,title:优惠券名字,start_time:生效时间,end_time:截止时间,limit:综合费用限制条件,discount:抵价券金额
         */
        public String status;
        public String id;
        public String title;
        public String start_time;
        public String end_time;
        public String limit;
        public String discount;
        public String status_name;
        public String is_limit;
    }
}
