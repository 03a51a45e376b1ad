/*
 * Login response data: account identity, member level and scores, profile fields, the session
 * token, registration time, a list of bank strings, a message-push switch, new_message and an
 * invite code. Every value is a string except bank, which is a list.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class LoginEntity extends BaseEntity<LoginEntity.Login> {
    public static class Login {
        /**
         * is_message_push打开接收短信
         */
        public String id;
        public String username;
        public String nickname;
        public String level_member;
        public String cancel_time;
        public String score_member;
        public String score_tour;
        public String levelname;
        public String mobile;
        public String card_ID;
        public String gender;//性别 0女 1男
        public String image;
        public String token;
        public String crdate; //注册时间,
        public List<String> bank;
        public String is_message_push;
        public String new_message;
        public String invite_code;//邀请码
    }
}
