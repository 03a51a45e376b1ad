/*
 * Holds one contact's name, phone number and the letter the contact list groups it under.
 */
package com.calralia.utils.activity;

/**
 * 通讯录中的一个联系人：姓名、号码和排序用的首字母
 */
public class SortModel {
    public String name;
    public String number;
    /** "A"-"Z", or "#" when the name starts with neither a letter nor a Chinese character. */
    public String sortLetters;
}
