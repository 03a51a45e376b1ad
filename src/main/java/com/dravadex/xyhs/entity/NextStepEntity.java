/*
 * Response data carrying only the pocket_id of the application.
 */
package com.dravadex.xyhs.entity;

/**
 * 下一步
 */
public class NextStepEntity extends BaseEntity<NextStepEntity.NextStep>{
    public static class NextStep{
        /**
         * pocket_id 进件ID
         */
        public String pocket_id;
    }
}
