/*
 * Version keeps its version details as public strings, and is_update is its only int.
 */
package com.dravadex.xyhs.entity;

public class VersionEntity extends BaseEntity<VersionEntity.Version> {

    public static class Version {

        public String versionnum;
        public String version;
        public String link;
        public String platform;
        public String title;
        public String content;
        /**
         * A primitive, so it reads 0 when absent.
         */
        public int is_update;
    }
}
