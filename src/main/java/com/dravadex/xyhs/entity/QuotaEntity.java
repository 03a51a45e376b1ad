/*
 * Here BaseEntity carries a List of Quota rows, each with four public string fields.
 */
package com.dravadex.xyhs.entity;

import java.util.List;

public class QuotaEntity extends BaseEntity<List<QuotaEntity.Quota>> {

    public static class Quota {
        public String id;
        public String type;
        public String quota;
        public String crdate;
    }
}
