/*
 * Response data with the identity-card fields listed in the note, plus a certid string that the
 * note does not cover.
 */
package com.dravadex.xyhs.entity;

public class IdCardAuthEntity extends BaseEntity<IdCardAuthEntity.IdCardAuth> {
    public static class IdCardAuth {
        /**
         * name: 姓名、id: 证件号码 birthday：生日,sex：性别，address：住址，fork：民族
         */

        public String id;
        public String birthday;
        public String fork;
        public String address;
        public String name;
        public String sex;
        public String certid;
    }
}
