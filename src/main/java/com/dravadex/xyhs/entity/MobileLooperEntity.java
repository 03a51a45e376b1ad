/*
 * Response data with status, ids and token; the note gives status 0 as in progress and 1 as
 * success.
 */
package com.dravadex.xyhs.entity;

public class MobileLooperEntity extends BaseEntity<MobileLooperEntity.MobileLooper> {
    public static class MobileLooper {
        /**
         * token: 登录后返回的值，status值（0=认证中，1=成功）， id: 手机用户ID，user_id: 用户ID
         */
        public String status;
        public String id;
        public String user_id;
        public String token;
    }
}
