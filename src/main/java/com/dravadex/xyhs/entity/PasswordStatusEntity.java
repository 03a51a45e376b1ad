/*
 * Wraps a single public trans_password string as BaseEntity's type argument.
 */
package com.dravadex.xyhs.entity;

public class PasswordStatusEntity extends BaseEntity<PasswordStatusEntity.PasswordStatus> {

    public static class PasswordStatus {
        public String trans_password;
    }
}
