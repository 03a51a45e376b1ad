/*
 * Response data with one title and content pair for the repayment reminder.
 */
package com.dravadex.xyhs.entity;

public class LateremindEntity extends BaseEntity<LateremindEntity.Lateremind>{
    public static class Lateremind{
        /**
         * 还款/正在还款
         *title: 标题,content: 数量
         */
        public String content;
        public String title;
    }
}
