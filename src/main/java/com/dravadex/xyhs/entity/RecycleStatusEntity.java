/*
 * RecycleStatus is a flat set of public fields given as BaseEntity's type argument, with no
 * accessors or logic.
 */
package com.dravadex.xyhs.entity;

public class RecycleStatusEntity extends BaseEntity<RecycleStatusEntity.RecycleStatus> {

    public static class RecycleStatus {
        //auth_step:审核状态 -1：审核失败 0：未审核 1：审核通过 2：审核中（淘宝商家信息审核中）
        public String auth_step;
        //auth_type:置换类型 1：预买断 2：租换
        public String auth_type;
        /**
         * Held as a String, unlike the int status beside it.
         */
        public String is_overdue;
        /**
         * A primitive int, so it reads 0 when absent.
         */
        public int status;
        /**
         * Both this and recoveryPrice are strings, and nothing here relates the two.
         */
        public String maxRecoveryPrice;
        public String recoveryPrice;
        public String orderID;
        public String mobilType;
        public String poster;
        public String deposit;
        public String email;
        public String new_message;
        public String message;
        public String renewCount;
        public String leftDays;
        public String canRenew;
        public String canRepurchase;
        public String renewNotice;
        public String messageUsername;
        public String rentDisabled;
        public String disableNotice;
        public String overdueDays;
        public String buttonTitle;
        public String memorySize;
        //是否完成人脸&身份证识别 0：否 大于0是 1：表示通讯录暂未认证
        public int is_card_back;
        //是否完成运营商的认证 0是没有，1是15天内有，-1是15天内没有
        public int is_mail;
        //黑名单标记：“0”无黑名单
        public String pull_black;
        /**
         * An int like is_card_back and is_mail, so an unset value reads as 0.
         */
        public int mobile_report_contactNumCnt;
    }
}
