/*
 * Holds the outcome of a comparison run: an overall status code and message, plus three numbered
 * response code and text pairs, all plain fields read and written through getters and setters.
 * clearResult puts every field back to a known state so that one instance can be reused between
 * runs, and CollectInfoInstance keeps one such instance for the whole session.
 */
package com.dravadex.xyhs.ui.view.drabetec.bean;

public class AllCompareInfp {
    private int iCompareSucess;
    private String strCompareResult;
    private int response_l1_code;
    private int response_l2_code;
    private int response_l3_code;
    private String response_l1_info;
    private String response_l2_info;
    private String response_l3_info;


    /**
     * Resets all four int codes to EnumInstance.RT_Default and all four strings to the empty
     * string rather than null, so the text fields can be read after a reset without null checks.
     * Before the first call, the strings are null and the codes are 0, which equals RT_Success, so
     * a fresh instance looks like a success until it is cleared.
     */
    public void clearResult() {
        iCompareSucess = EnumInstance.RT_Default;
        response_l1_code = EnumInstance.RT_Default;
        response_l2_code = EnumInstance.RT_Default;
        response_l3_code = EnumInstance.RT_Default;
        strCompareResult = "";
        response_l1_info = "";
        response_l2_info = "";
        response_l3_info = "";
    }


    public int getiCompareSucess() {
        return iCompareSucess;
    }

    public void setiCompareSucess(int iCompareSucess) {
        this.iCompareSucess = iCompareSucess;
    }

    public String getStrCompareResult() {
        return strCompareResult;
    }

    public void setStrCompareResult(String strCompareResult) {
        this.strCompareResult = strCompareResult;
    }

    public int getResponse_l1_code() {
        return response_l1_code;
    }

    public void setResponse_l1_code(int response_l1_code) {
        this.response_l1_code = response_l1_code;
    }

    public int getResponse_l2_code() {
        return response_l2_code;
    }

    public void setResponse_l2_code(int response_l2_code) {
        this.response_l2_code = response_l2_code;
    }

    public int getResponse_l3_code() {
        return response_l3_code;
    }

    public void setResponse_l3_code(int response_l3_code) {
        this.response_l3_code = response_l3_code;
    }

    public String getResponse_l1_info() {
        return response_l1_info;
    }

    public void setResponse_l1_info(String response_l1_info) {
        this.response_l1_info = response_l1_info;
    }

    public String getResponse_l2_info() {
        return response_l2_info;
    }

    public void setResponse_l2_info(String response_l2_info) {
        this.response_l2_info = response_l2_info;
    }

    public String getResponse_l3_info() {
        return response_l3_info;
    }

    public void setResponse_l3_info(String response_l3_info) {
        this.response_l3_info = response_l3_info;
    }
}
