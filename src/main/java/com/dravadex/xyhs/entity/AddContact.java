/*
 * Holds one contact's name and mobile number, both set by the constructor as given.
 */
package com.dravadex.xyhs.entity;

public class AddContact {

    public AddContact(String callname, String mobile) {
        this.callname = callname;
        this.mobile = mobile;
    }

    /**
     * 联系人名称
     */
    public String callname;
    /**
     * 联系人手机号
     */
    public String mobile;
}
