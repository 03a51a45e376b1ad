/*
 * Home screen response data. Amounts, limits and status codes are strings; only the three flags at
 * the end are ints, and their notes give 1 as the trigger value and 10 as the contact count
 * threshold.
 */
package com.dravadex.xyhs.entity;

public class HomeEntity extends BaseEntity<HomeEntity.Home> {
    public static class Home {
        /**
         * auth_type:认证状态,0身份证认证未完成&没有正在进行的订单 1认证完毕&没有正在进行的订单 2有未完成的订单,avilable_amount:可借金额,min_amount:最小可借金额,
         */
        public String auth_step;
        public String auth_type;
        public String avilable_amount;
        public String min_amount;
        public String amount;
        public String borrow_limit_day;
        public String pull_black;
        public String message;
        public int is_card_back;//是否需要上传证件 1 用户有未完成的借款,需要上传证件,
        public int is_mail; //1 用户未填写常用紧急联系人,需要填写,并且需要填写完成的打电话
        public int mobile_report_contactNumCnt;//检测上传的是否完成,默认为0,当计算结果小于10次的时候,则用弹框提示用户确认
    }
}
