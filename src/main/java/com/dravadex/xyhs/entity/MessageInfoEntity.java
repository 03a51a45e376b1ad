/*
 * Response data for one message: id, category code and name, title, content, the user's available
 * amount, read status with its name, creation time and notice_id, all strings.
 */
package com.dravadex.xyhs.entity;

public class MessageInfoEntity extends BaseEntity<MessageInfoEntity.MessageInfo> {
    public static class MessageInfo {
        /**
         * id：消息ID,title：标题, content: 内容, user_avilable_amount: 可使用金额,scence:消息类别（1=cms,2=系统消息,5=商用），scence_name:消息类别名字，status：状态（0=未读 1=已读）status_name: 0=未读 1=已读）,crdate: 创建时间
         */
        public String id;
        public String scence;
        public String title;
        public String content;
        public String user_avilable_amount;
        public String scence_name;
        public String status;
        public String status_name;
        public String crdate;
        public String notice_id;
    }
}
