/*
 * Holds the result of reading an identity document: a status code with an error text, and parsed
 * fields such as id number, name, birthday, sex, address, issuing authority and validity period.
 * The status starts at EnumInstance.RT_Default and every text field starts as null. clearAll
 * resets the status and the data together, while clearData wipes only the parsed fields.
 */
package com.dravadex.xyhs.ui.view.drabetec.bean;

public class OcrInfo {
    private int iReturn = EnumInstance.RT_Default;
    private String strInfo; //错误信息

    private String idNum; //person id card
    private String idName; // person real name
    private String birthday;
    private String fork; //if nation has sub fork
    private String sex; // 性别
    private String address;
    private String issueAuth; //请求机关查验
    private String vaildPriod; //有效期

    public void clearAll() {
        iReturn = EnumInstance.RT_Default;
        // Unlike AllCompareInfp.clearResult, cleared strings here become null rather than empty,
        // so readers must null-check them after a reset.
        strInfo = null;
        clearData();
    }

    /**
     * Leaves iReturn and strInfo as they are, so a status that has already been set survives while
     * stale parsed fields are dropped.
     */
    public void clearData() {

        idNum = null;
        idName = null;
        birthday = null;
        fork = null;

        sex = null;
        address = null;
        issueAuth = null;
        vaildPriod = null;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFork() {
        return fork;
    }

    public void setFork(String fork) {
        this.fork = fork;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssueAuth() {
        return issueAuth;
    }

    public void setIssueAuth(String issueAuth) {
        this.issueAuth = issueAuth;
    }

    public String getVaildPriod() {
        return vaildPriod;
    }

    public void setVaildPriod(String vaildPriod) {
        this.vaildPriod = vaildPriod;
    }

    public int getiReturn() {
        return iReturn;
    }

    public void setiReturn(int iReturn) {
        this.iReturn = iReturn;
    }

    public String getStrInfo() {
        return strInfo;
    }

    public void setStrInfo(String strInfo) {
        this.strInfo = strInfo;
    }
}
