/*
 * Response carrying the available amount, a skip_notice flag and a list of verification steps.
 * Each ListBean pairs a step type with its status, a status_value string and a notice text. All of
 * these are strings, so callers compare the codes listed in the note as text.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class AuthInfoEntity extends BaseEntity<AuthInfoEntity.AuthInfo>{
    public static class AuthInfo{
        /**
         * 手机状态：type：1,认证结果：2与3审核中，4、5已失败，status：登录，个人基本信息，紧急联系人，工作信息，绑定银行卡，开启手机运营监测
         * status_value: 登录值（success=成功），个人基本信息值（all_success=成功），紧急联系人认证失败复审中（occurred_audit=复审中），认证失败复审通过（audit_pass=审核通过），认证失败复审未通过（failure_audit=审核未通过），紧急联系人认证成功（success=成功），工作认证失败复审中（occurred_audit=复审中），认证失败复审通过（audit_pass=审核通过），认证失败复审未通过（failure_audit=审核未通过），工作信息认证成功（success=成功），银行卡成功（success=成功），手机运营商认证中（occurred=认证中），手机运营商认证成功（success=成功），
         * skip_notice: 1-认证中，2-人脸识别成功 3-人脸识别失败（type >= 3时，直接进入还款流程，指定银行卡）
         */

        public String avilable_amount;
        public String skip_notice;
        public List<ListBean> list;

        public static class ListBean {
            public String type;
            public String status;
            public String status_value;
            public String notice;//认证文案
        }
    }
}
