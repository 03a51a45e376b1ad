/*
 * Application subclass that, when the process starts, turns on logging, sends uncaught exceptions
 * from every thread to one handler and starts a version check whose result is kept in the static
 * mVersion. Its static getters and setters each read or write one preference entry through
 * AbPreferencesUtils. Each entry is keyed by one of the string constants and bound to the instance
 * returned by getInstance(), so the accessors work only once that instance exists. logout()
 * removes most of those keys in one call. Two further static fields carry loan entities between
 * screens without storing them.
 */
package com.dravadex.xyhs;

import com.dream.library.AppException;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.AbPreferencesUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.base.BaseApplication;
import com.dravadex.xyhs.entity.AmortizationLoanEntity;
import com.dravadex.xyhs.entity.LoanRequestEntity;
import com.dravadex.xyhs.entity.VersionEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

/**
 * 持有数据的Application
 */
public class APP extends BaseApplication {

    /**
     * Preference keys. Each accessor pair below uses exactly one of them, so changing a value
     * means data already stored under the old key is no longer read.
     */
    public static final String TOKEN_KEY = "user_token";

    public static final String USER_INFO = "user_info";
    public static final String USER_NAME = "USER_NAME";
    public static final String ID_CARD = "ID_CARD";
    public static final String USABLE_LOW = "USABLE_LOW";
    public static final String USABLE_HIGH = "USABLE_HIGH";
    public static final String USER_ID = "USER_ID";
    public static final String NAME = "NAME";

    /**
     * Null until the version check in checkUpdate() succeeds with data. A failed or rejected check
     * leaves the earlier value in place.
     */
    public static VersionEntity.Version mVersion;

    public static final String TANS_PWD = "TANS_PWD";
    public static final String REG_ID = "REG_ID";
    /** 认证 */
    public static final String TAUTH = "TAUTH";

    /** 通讯录上传 */
    public static final String CONTACT_NUMCNT = "CONTACT_NUMCNT";

    public static final String FIRST_CERT = "FIRST_CERT";

    /** switch 兼容显示 */
    public static final String SWITCH_COMPAT = "SWITCH_COMPAT";

    /** 邮箱认证 */
    public static final String MAIL = "MAIL";

    /** 卡片正反面 标识值 */
    public static final String CARDBACK = "CARDBACK";


    /**
     * These are held only in memory. Unlike the keys above, they are never written to preferences
     * and logout() does not clear them, so they last until the process ends.
     */
    public static AmortizationLoanEntity amortizationLoanEntity;

    public static LoanRequestEntity loanRequestEntity;


    @Override
    public void onCreate() {
        super.onCreate();

        AbLog.enableLog();

        AbLog.il("Application-onCreate");

        // Set as the process-wide default, so an exception that no thread catches goes to the
        // handler AppException builds for this application. It is installed before the version
        // request starts.
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(this));

        // Runs once per process start, from onCreate; see checkUpdate().
        checkUpdate();

    }

    public static void setTransPwd(String transPwd) {
        AbPreferencesUtils.putString(getInstance(), TANS_PWD, transPwd);
    }

    public static String getTransPwd() {
        return AbPreferencesUtils.getString(getInstance(), TANS_PWD);
    }


    public static void saveToken(String token) {

        AbPreferencesUtils.putString(getInstance(), TOKEN_KEY, token);

    }

    public static String getToken() {

        return AbPreferencesUtils.getString(getInstance(), TOKEN_KEY);

    }

    public static void setUserId(String UserId) {
        AbPreferencesUtils.putString(getInstance(), USER_ID, UserId);
    }

    public static String getSavedUserId() {
        return AbPreferencesUtils.getString(getInstance(), USER_ID);
    }
    public static void setName(String Name){
        AbPreferencesUtils.putString(getInstance(), NAME, Name);
    }

    public static String getName(){
        return AbPreferencesUtils.getString(getInstance(), NAME);
    }

    public static void setUserName(String Name) {
        AbPreferencesUtils.putString(getInstance(), USER_NAME, Name);
    }

    public static String getUserName(){
        return AbPreferencesUtils.getString(getInstance(), USER_NAME);
    }

    public static void setIDCard(String ID_Card){
        AbPreferencesUtils.putString(getInstance(), ID_CARD, ID_Card);
    }

    public static String getIDCard(){
        return AbPreferencesUtils.getString(getInstance(), ID_CARD);
    }

    public static void setFirstCert(boolean firstCert){
        AbPreferencesUtils.putBoolean(getInstance(),FIRST_CERT,firstCert);
    }

    /**
     * Reads false until setFirstCert is first called. logout() does not remove this key, so the
     * value survives a logout.
     */
    public static boolean getFirstCert(){
        return AbPreferencesUtils.getBoolean(getInstance(),FIRST_CERT,false);
    }

    public static void setContactNumCnt(int Contact_NumCnt){
        AbPreferencesUtils.putInt(getInstance(), CONTACT_NUMCNT, Contact_NumCnt);
    }

    /**
     * Unlike getSwitchCompat, no default is passed here, so a missing key yields whatever
     * AbPreferencesUtils.getInt returns in that case.
     */
    public static int getContactNumCnt(){
        return AbPreferencesUtils.getInt(getInstance(), CONTACT_NUMCNT);
    }

    public static void setMail(int mail){
        AbPreferencesUtils.putInt(getInstance(), MAIL, mail);
    }

    public static int getMail(){
        return AbPreferencesUtils.getInt(getInstance(), MAIL);
    }

    public static void setCardBack(int card_back){
        AbPreferencesUtils.putInt(getInstance(), CARDBACK, card_back);
    }

    public static int getCardBack(){
        return AbPreferencesUtils.getInt(getInstance(), CARDBACK);
    }

    public static void setUsableLow(String usable_low){
        AbPreferencesUtils.putString(getInstance(), USABLE_LOW, usable_low);
    }

    public static String getUsableLow(){
      return   AbPreferencesUtils.getString(getInstance(), USABLE_LOW);
    }

    public static void setUsableHigh(String usable_high){
        AbPreferencesUtils.putString(getInstance(), USABLE_HIGH, usable_high);
    }

    public static String getUsableHigh(){
        return   AbPreferencesUtils.getString(getInstance(), USABLE_HIGH);
    }

    public static void setTauth(String tauth){
        AbPreferencesUtils.putString(getInstance(), TAUTH, tauth);
    }

    public static String getTauth(){
        return   AbPreferencesUtils.getString(getInstance(), TAUTH);
    }

    public static void setSwitchCompat(int switch_compat){
        AbPreferencesUtils.putInt(getInstance(), SWITCH_COMPAT, switch_compat);
    }

    /**
     * The default of 0 is passed explicitly, so this reads 0 after logout() has removed the key.
     */
    public static int getSwitchCompat(){
        return   AbPreferencesUtils.getInt(getInstance(), SWITCH_COMPAT, 0);
    }



    /**
     * 退出登录
     */
    public static void logout() {
        // Removes thirteen keys; FIRST_CERT, REG_ID and USER_INFO are not among them. A key added
        // above must be listed here too if it should not outlive a logout.
        AbPreferencesUtils.remove(getInstance(), TOKEN_KEY,USER_ID ,
                NAME,USER_NAME,ID_CARD,USABLE_LOW,USABLE_HIGH,TANS_PWD,SWITCH_COMPAT,
                CONTACT_NUMCNT,MAIL,TAUTH,CARDBACK);
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // The installed versionName is the value sent with the version request.
        String version = AbAppUtils.getVersionName(this);
        Api.version(version, new TextHttpResponseHandler() {
            // Failures are ignored with no retry, leaving mVersion as it was, which is null on a
            // fresh start.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // The response body is parsed as VersionEntity. A null result is treated the same
                // as a response whose isOk() is false: nothing changes.
                VersionEntity versionEntity = AbGsonUtil.json2Bean(
                        responseString, VersionEntity.class);
                if (versionEntity == null || !versionEntity.isOk()) {
                    return;
                }
                // A successful response without data keeps the previous mVersion rather than
                // resetting it to null.
                if (versionEntity.data != null) {
                    APP.mVersion = versionEntity.data;
                }

            }

        });

    }

}
