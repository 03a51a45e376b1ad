/*
 * Response data with a single int flag, is_contact, whose values the field note defines.
 */
package com.dravadex.xyhs.entity;

/**
 * 检查是否是客户的联系人
 */
public class CheckContactEntity extends BaseEntity<CheckContactEntity.CheckContact> {

    public static class CheckContact {
        /**
         * 是否是客户的联系人
         * 0=不是
         * 1=是
         */
        public int is_contact;


    }
}
