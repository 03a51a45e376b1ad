package com.dravadex.xyhs.entity;

import java.util.List;

/**
 * 消息列表
 */
public class MessageEntity extends BaseEntity<List<MessageEntity.Message>> {

    /**
     * One row of the message list. scence and status are string codes as noted.
     */
    public static class Message {
        public String id;//: 消息ID
        public String title;//：消息标题
        public String content;//： 消息内容
        public String scence;//： 0=系统消息 1=营销活动
        public String status;//： 0=未读 1=已读
        public String status_name;
        public String crdate;//： 创建时间
    }
}
