/*
 * User profile response data: account details, company contact fields, identity card number and
 * name, a token, up to three emergency contacts each stored as a relation and phone pair, a push
 * flag, mobile number, gender and a new_message value. Every field is a String, including is_push
 * and gender, whose notes give 1 and 0 as values, so they are compared as text.
 */
package com.dravadex.xyhs.entity;

public class InfoEntity extends BaseEntity<InfoEntity.Info> {
    public static class Info {
        /**
         * id,username,email,aboutus,level,image,company_address,company_phone,tel,company_name,card_ID,card_username,emergency_contact_1_relation,emergency_contact_1_phone
         * emergency_contact_2_relation,emergency_contact_2_phone,emergency_contact_3_relation,emergency_contact_3_phone,is_push:1,0是否推送该消息给用户
         */

        public String id;//用户id
        public String username;//昵称
        public String email;//邮箱
        public String aboutus;//关于我们地址
        public String level;//用户等级（参考用户等级定义）
        public String image;//头像
        public String company_address;//公司地址
        public String company_phone;//公司电话
        public String tel;//同事电话
        public String company_name;//公司名称
        public String card_ID;//证件号码
        public String card_username;//证件用户昵称
        public String token;
        public String emergency_contact_1_relation;
        public String emergency_contact_1_phone;
        public String emergency_contact_2_relation;
        public String emergency_contact_2_phone;
        public String emergency_contact_3_relation;
        public String emergency_contact_3_phone;
        public String is_push;
        public String mobile;//手机号
        public String gender;//性别 0 女 1男
        public String new_message;
    }
}
