/*
 * Two public string fields, auth_overdue and is_over, with no logic.
 */
package com.dravadex.xyhs.entity;

public class TauthtimeEntity extends BaseEntity<TauthtimeEntity.Tauthtime> {

    public static class Tauthtime {

        public String auth_overdue;
        public String is_over;
    }
}
