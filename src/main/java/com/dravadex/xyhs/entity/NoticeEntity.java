package com.dravadex.xyhs.entity;

/**
 * 公告列表
 */
public class NoticeEntity extends BaseEntity<String>{
}
