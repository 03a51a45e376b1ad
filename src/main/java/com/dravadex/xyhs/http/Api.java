/*
 * Maps each backend operation to one static method that names a path and lists its form fields.
 * Every method goes through params, which builds the form and drops nulls. The request is then
 * sent by post, which joins the path to the current base URL and fires it asynchronously on the
 * shared client, or by postFile, which first adds a file part. No method waits for or reads the
 * answer; results, including local file errors, arrive only through the handler passed in.
 */
package com.dravadex.xyhs.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 服务端接口。
 * <p>
 * Every method is one POST to one path of the backend, sent through a single shared
 * AsyncHttpClient. Arguments go as form fields; a File argument makes the request multipart.
 * A null argument is left out of the request. The answer is the JSON envelope
 * {code, msg, data}, handed unparsed to the caller's handler.
 * <p>
 * The base URL is read on every call from the system property {@value #BASE_URL_PROPERTY},
 * falling back to {@value #DEFAULT_BASE_URL}.
 */
public class Api {

    /** System property holding the base URL of the backend. */
    public static final String BASE_URL_PROPERTY = "xyhs.api.base";
    /** Base URL used when the property is not set. */
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /** EventCenter code that asks AssessmentActivity to submit the order (not 1, 4, 5 or 55). */
    public static final int ASSESSMENT_COMMIT_EVENT = 1001;

    /**
     * 认证步骤, the second argument of saveAuth. The value is the auth_step reached once the
     * step is saved (the step that comes next), as getUserAuthStatus reports it.
     */
    public static final class AUTH_STEP {
        /** 身份认证 (ID card and face), 2/6. */
        public static final String ID_AUTH = "1";
        /** 紧急联系人, 4/6. */
        public static final String EMERCONTACT_AUTH = "3";
        /** 单位信息, 5/6. */
        public static final String UNIT_INFORMATION = "4";
        /** 银行卡, 6/6: the last step. */
        public static final String BANK_AUTH = "5";

        /**
         * Private, so AUTH_STEP serves only as a holder of constants.
         */
        private AUTH_STEP() {
        }
    }

    /** 短信验证码类型, the second argument of sendSms. */
    public static final class VERIFICATION {
        /** 注册: the mobile must not be registered yet. */
        public static final String REGISTER = "register";
        /** 忘记登录密码. */
        public static final String FORGOT_PASSWORD = "forgot_password";
        /** 设置新登录密码. */
        public static final String NEW_PASSWORD = "new_password";
        /** 找回交易密码. */
        public static final String TRANSACTION_PASSWORD = "transaction_password";

        private VERIFICATION() {
        }
    }

    /**
     * Created once when Api is loaded and shared by every request, so any setting applied to it
     * affects all calls.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * No instances are made; every entry point is static.
     */
    private Api() {
    }

    /**
     * The base URL in use now, always ending in "/".
     */
    private static String baseUrl() {
        // Read on each call, so setting the property at runtime redirects later requests without a
        // restart. The default argument covers an unset property, and the check below sends a
        // blank value back to the default too.
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (base == null || base.trim().isEmpty()) {
            base = DEFAULT_BASE_URL;
        }
        base = base.trim();
        // Ensures exactly one slash before the path: a base " x " trims to "x" and becomes "x/",
        // so url("index") gives "x/index". The paths used here have no leading slash, so none is
        // doubled.
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * The full URL of a path of the backend.
     */
    private static String url(String path) {
        // The path is appended unencoded; every caller passes a fixed literal.
        return baseUrl() + path;
    }

    /**
     * Builds form parameters from name/value pairs. Null values are left out.
     */
    private static RequestParams params(Object... nameValues) {
        RequestParams params = new RequestParams();
        // Steps two at a time; with an odd count the trailing name has no value and is ignored,
        // e.g. params("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            // A null value drops the whole pair, e.g. params("mobile", "1", "type", null) sends
            // only mobile, so the field is absent from the form rather than empty.
            if (value != null) {
                // Names must be Strings or the cast throws ClassCastException; values go through
                // String.valueOf, so an int page of 2 is sent as "2".
                params.put((String) nameValues[i], String.valueOf(value));
            }
        }
        return params;
    }

    private static void post(String path, RequestParams params, TextHttpResponseHandler handler) {
        // Returns at once; the client sends the request in the background and later reports
        // success or failure to the handler.
        client.post(url(path), params, handler);
    }

    /**
     * Adds a file part and posts, or reports a failure to the handler when the file can't be read.
     */
    private static void postFile(String path, RequestParams params, String name, File file,
                                 TextHttpResponseHandler handler) {
        try {
            // Adding a File part makes the whole request multipart; this put throws when the file
            // can't be opened.
            params.put(name, file);
        } catch (FileNotFoundException e) {
            // Status 0 with null headers and body marks a local failure, and the return means no
            // request goes out. The handler sees the exception in its failure callback.
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        post(path, params, handler);
    }

    // ---------------------------------------------------------------- 账户

    /** 密码登录. */
    public static void loginForPwd(String mobile, String password, TextHttpResponseHandler handler) {
        // Mobile and password go as plain form fields exactly as given; nothing here hashes or
        // checks them.
        post("loginForPwd", params("mobile", mobile, "password", password), handler);
    }

    /** 检查更新: sends the installed version name, answers VersionEntity. */
    public static void version(String version, TextHttpResponseHandler handler) {
        post("version", params("version", version), handler);
    }

    /** 注册. */
    public static void register(String mobile, String code, String password,
                                TextHttpResponseHandler handler) {
        post("register", params("mobile", mobile, "code", code, "password", password), handler);
    }

    /** 发送短信验证码; type is one of {@link VERIFICATION}. */
    public static void sendSms(String mobile, String type, TextHttpResponseHandler handler) {
        // type should be a VERIFICATION constant; any other string is sent unchanged as the type
        // field.
        post("sendSms", params("mobile", mobile, "type", type), handler);
    }

    /** 通过短信验证码重置登录密码. */
    public static void resetpassword(String mobile, String code, String password,
                                     TextHttpResponseHandler handler) {
        // Sends the same three fields as register, to a different path.
        post("resetpassword", params("mobile", mobile, "code", code, "password", password), handler);
    }

    /** 修改登录密码. */
    public static void editpassword(String token, String oldPassword, String newPassword,
                                    TextHttpResponseHandler handler) {
        // token comes first here but last in addtranspassword and checktranspassword, so watch the
        // argument order when calling.
        post("editpassword", params("token", token, "old_password", oldPassword,
                "new_password", newPassword), handler);
    }

    /** 个人信息. */
    public static void info(String token, TextHttpResponseHandler handler) {
        // Like most calls here, the session is identified only by the token form field.
        post("info", params("token", token), handler);
    }

    /** 修改个人信息. */
    public static void edit(String cardUsername, String cardId, String companyName,
                            String companyAddress, String companyPhone, String token,
                            TextHttpResponseHandler handler) {
        // The camel-case arguments map to the server's snake-case names, with cardId sent as
        // card_ID; any null argument leaves its field out.
        post("edit", params("card_username", cardUsername, "card_ID", cardId,
                "company_name", companyName, "company_address", companyAddress,
                "company_phone", companyPhone, "token", token), handler);
    }

    /** 注册协议. */
    public static void agreement(TextHttpResponseHandler handler) {
        // An empty params still posts, with no form fields at all.
        post("agreement", params(), handler);
    }

    /** 是否已设置交易密码. */
    public static void istranspassword(String token, TextHttpResponseHandler handler) {
        post("istranspassword", params("token", token), handler);
    }

    /** 设置交易密码. */
    public static void addtranspassword(String transPassword, String token,
                                        TextHttpResponseHandler handler) {
        post("addtranspassword", params("trans_password", transPassword, "token", token), handler);
    }

    /** 校验交易密码. */
    public static void checktranspassword(String transPassword, String token,
                                          TextHttpResponseHandler handler) {
        post("checktranspassword", params("trans_password", transPassword, "token", token), handler);
    }

    /** 修改交易密码. */
    public static void edittranspassword(String token, String oldPassword, String newPassword,
                                         TextHttpResponseHandler handler) {
        post("edittranspassword", params("token", token, "old_password", oldPassword,
                "new_password", newPassword), handler);
    }

    /** 通过短信验证码重置交易密码. */
    public static void transpassword(String token, String transPassword, String code,
                                     TextHttpResponseHandler handler) {
        // The order token, transPassword, code differs from resetpassword's mobile, code,
        // password; all are Strings, so a mix-up still compiles.
        post("transpassword", params("token", token, "trans_password", transPassword,
                "code", code), handler);
    }

    // ---------------------------------------------------------------- 认证

    /** 身份证正面识别; image is URL-encoded Base64. */
    public static void OcrAuth(String token, String image, String extra, int side,
                               TextHttpResponseHandler handler) {
        // side is an int sent as its decimal text; if extra is null it is omitted.
        post("OcrAuth", params("token", token, "image", image, "extra", extra, "side", side),
                handler);
    }

    /** 上传身份证反面; image is Base64. */
    public static void upload(String token, String image, TextHttpResponseHandler handler) {
        // Unlike OcrAuth, this call sends no side or extra field.
        post("upload", params("token", token, "image", image), handler);
    }

    /** 人脸比对; the images are URL-encoded Base64, idPhoto may be null. */
    public static void IdentCompare(String token, String name, String idcard, String idPhoto,
                                    String photo, TextHttpResponseHandler handler) {
        // A null idPhoto drops id_photo, so only token, name, idcard and photo reach the server.
        post("IdentCompare", params("token", token, "name", name, "idcard", idcard,
                "id_photo", idPhoto, "photo", photo), handler);
    }

    /** 保存认证步骤; step is one of {@link AUTH_STEP}. */
    public static void saveAuth(String token, String step, TextHttpResponseHandler handler) {
        // Any string other than an AUTH_STEP constant is still sent unchanged.
        post("saveAuth", params("token", token, "step", step), handler);
    }

    /** 保存紧急联系人; relations are codes "1"-"6". */
    public static void savecontact(String relation1, String phone1, String relation2, String phone2,
                                   String relation3, String phone3, String token,
                                   TextHttpResponseHandler handler) {
        // The three relation and phone pairs go as relation_1 to relation_3 and phone_1 to
        // phone_3; a null argument drops just that field.
        post("savecontact", params("relation_1", relation1, "phone_1", phone1,
                "relation_2", relation2, "phone_2", phone2,
                "relation_3", relation3, "phone_3", phone3, "token", token), handler);
    }

    /** 保存单位信息. */
    public static void savecompany(String companyName, String companyAddress, String companyPhone,
                                   String email, String token, TextHttpResponseHandler handler) {
        // email is sent here as well as through saveemail.
        post("savecompany", params("company_name", companyName, "company_address", companyAddress,
                "company_phone", companyPhone, "email", email, "token", token), handler);
    }

    /** 保存邮箱. */
    public static void saveemail(String token, String email, TextHttpResponseHandler handler) {
        post("saveemail", params("token", token, "email", email), handler);
    }

    /** 认证进度. */
    public static void getUserAuthStatus(String token, TextHttpResponseHandler handler) {
        post("getUserAuthStatus", params("token", token), handler);
    }

    /** 提交手机号与服务密码做运营商认证. */
    public static void mobileAuth(String token, String mobile, String password, TextHttpResponseHandler handler) {
        post("mobileAuth", params("token", token, "mobile", mobile, "password", password), handler);
    }

    /** 查询运营商认证进度. */
    public static void mobileLooper(String token, String id, TextHttpResponseHandler handler) {
        // Each call is a single poll; any repeating is up to the caller.
        post("mobileLooper", params("token", token, "id", id), handler);
    }

    // ---------------------------------------------------------------- 借款与还款

    /** 首页信息. */
    public static void index(String token, TextHttpResponseHandler handler) {
        post("index", params("token", token), handler);
    }

    /** 可借额度. */
    public static void getamount(String token, TextHttpResponseHandler handler) {
        post("getamount", params("token", token), handler);
    }

    /** 费率. */
    public static void calculate(String token, TextHttpResponseHandler handler) {
        post("calculate", params("token", token), handler);
    }

    /** 费用试算; couponId may be null. */
    public static void calculateresult(String money, String couponId, String token,
                                       TextHttpResponseHandler handler) {
        post("calculateresult", params("money", money, "coupon_id", couponId, "token", token),
                handler);
    }

    /** 创建或继续借款申请; couponId and pocketId may be null. */
    public static void add(String money, String couponId, String pocketId, String token,
                           TextHttpResponseHandler handler) {
        post("add", params("money", money, "coupon_id", couponId, "pocket_id", pocketId,
                "token", token), handler);
    }

    /** 逾期提醒. */
    public static void lateremind(String token, TextHttpResponseHandler handler) {
        post("lateremind", params("token", token), handler);
    }

    /** 确认借款; bankId is the card record id. */
    public static void confirm(String bankId, String transPassword, String pocketId, String token,
                               TextHttpResponseHandler handler) {
        // bank_id, trans_password and pocket_id are all sent as given; nothing checks them before
        // the request.
        post("confirm", params("bank_id", bankId, "trans_password", transPassword,
                "pocket_id", pocketId, "token", token), handler);
    }

    /** 借款协议. */
    public static void loanagreement(TextHttpResponseHandler handler) {
        // Takes no token, like agreement and aboutus.
        post("loanagreement", params(), handler);
    }

    /** 借款记录, paged from 1; type null means all. */
    public static void borrow(int page, String token, String type, TextHttpResponseHandler handler) {
        // page is an int converted to text, so 1 becomes "1".
        post("borrow", params("page", page, "token", token, "type", type), handler);
    }

    /** 待还总额. */
    public static void gettotalWait(String token, TextHttpResponseHandler handler) {
        post("gettotalWait", params("token", token), handler);
    }

    /** 借款详情. */
    public static void borrowinfo(String id, TextHttpResponseHandler handler) {
        // Sends only the id, with no token, unlike most calls in this class.
        post("borrowinfo", params("id", id), handler);
    }

    /** 还款信息. */
    public static void repayment(String pocketId, String token, TextHttpResponseHandler handler) {
        post("repayment", params("pocket_id", pocketId, "token", token), handler);
    }

    /** 全额还款. */
    public static void normalRepayment(String pocketId, String bankId, String transPassword,
                                       String token, TextHttpResponseHandler handler) {
        // Sends the same four fields as confirm, posted to a different path.
        post("normalRepayment", params("pocket_id", pocketId, "bank_id", bankId,
                "trans_password", transPassword, "token", token), handler);
    }

    /** 分期费率. */
    public static void repaymentCalculate(String token, TextHttpResponseHandler handler) {
        post("repaymentCalculate", params("token", token), handler);
    }

    /** 分期试算. */
    public static void stagingCalculation(String amount, String pocketId, String token,
                                          TextHttpResponseHandler handler) {
        // The sum goes under the name amount here, while staging sends it as money.
        post("stagingCalculation", params("amount", amount, "pocket_id", pocketId, "token", token),
                handler);
    }

    /** 分期还款. */
    public static void staging(String pocketId, String bankId, String money, String transPassword,
                               String token, TextHttpResponseHandler handler) {
        post("staging", params("pocket_id", pocketId, "bank_id", bankId, "money", money,
                "trans_password", transPassword, "token", token), handler);
    }

    /** 提额记录. */
    public static void quota(String token, TextHttpResponseHandler handler) {
        post("quota", params("token", token), handler);
    }

    // ---------------------------------------------------------------- 银行卡

    /** 银行卡列表. */
    public static void banklist(String token, TextHttpResponseHandler handler) {
        post("banklist", params("token", token), handler);
    }

    /** 解绑银行卡; ids are joined with commas. */
    public static void bankdel(String token, String ids, TextHttpResponseHandler handler) {
        // ids is one string, e.g. "3,7" for two cards, not a list.
        post("bankdel", params("token", token, "ids", ids), handler);
    }

    /** 银行卡四要素验证短信. */
    public static void bankSms(String cardNumber, String cardId, String cardUser, String mobile,
                               TextHttpResponseHandler handler) {
        // No token is sent; the card is identified by its number, ID, holder name and mobile.
        post("bankSms", params("card_number", cardNumber, "card_ID", cardId,
                "card_user", cardUser, "mobile", mobile), handler);
    }

    /** 校验银行卡短信验证码. */
    public static void auth(String code, String tradeNo, TextHttpResponseHandler handler) {
        // Also sent without a token: only the code and trade_no.
        post("auth", params("code", code, "trade_no", tradeNo), handler);
    }

    /** 绑定或者修改银行卡; id is the card to modify, or null to add one. */
    public static void banksave(String id, String cardNumber, String cardUser, String mobile,
                                String code, String token, TextHttpResponseHandler handler) {
        // Adding and modifying use the same path; in the request they differ only by whether the
        // id field is present.
        post("banksave", params("id", id, "card_number", cardNumber, "card_user", cardUser,
                "mobile", mobile, "code", code, "token", token), handler);
    }

    // ---------------------------------------------------------------- 优惠券

    /** 优惠券, paged from 1; type 0 usable, 2 expired. */
    public static void coupon(int type, String token, int page, TextHttpResponseHandler handler) {
        // The argument order is type, token, page, unlike message's page, token; type and page are
        // both ints, so swapping them still compiles.
        post("coupon", params("type", type, "token", token, "page", page), handler);
    }

    // ---------------------------------------------------------------- 消息与帮助

    /** 消息列表, paged from 1. */
    public static void message(int page, String token, TextHttpResponseHandler handler) {
        post("message", params("page", page, "token", token), handler);
    }

    /** 消息详情. */
    public static void messageinfo(String id, String token, TextHttpResponseHandler handler) {
        post("messageinfo", params("id", id, "token", token), handler);
    }

    /** 帮助中心. */
    public static void helpQuestions(String token, TextHttpResponseHandler handler) {
        post("helpQuestions", params("token", token), handler);
    }

    /** 关于我们. */
    public static void aboutus(TextHttpResponseHandler handler) {
        post("aboutus", params(), handler);
    }

    // ---------------------------------------------------------------- 手机回收

    /** 评估题目. */
    public static void getOptions(String token, String rom, String model, String brand, String mac,
                                  TextHttpResponseHandler handler) {
        // Device details rom, model, brand and mac go with the token; any null one is left out.
        post("getOptions", params("token", token, "rom", rom, "model", model, "brand", brand,
                "mac", mac), handler);
    }

    /** 上传IMEI截图 (multipart). */
    public static void updateFile(String token, File image, TextHttpResponseHandler handler) {
        // A missing or unreadable image ends in the handler's failure callback, with no request
        // sent.
        postFile("updateFile", params("token", token), "image", image, handler);
    }

    /** 提交评估订单; answers is the JSON object subjectID -> optionID. */
    public static void submitOrder(String token, String mac, String brand, String model, String rom,
                                   String image, String answers, String imei,
                                   TextHttpResponseHandler handler) {
        // answers and image are already strings here, so the caller must serialise answers before
        // the call.
        post("submitOrder", params("token", token, "mac", mac, "brand", brand, "model", model,
                "rom", rom, "image", image, "answers", answers, "imei", imei), handler);
    }

    /** 回收记录. */
    public static void myOrderList(String token, TextHttpResponseHandler handler) {
        // Not paged, unlike borrow and message.
        post("myOrderList", params("token", token), handler);
    }

    /** 订单详情. */
    public static void orderDetail(String token, String orderId, TextHttpResponseHandler handler) {
        // The order id goes in the field orderID, with a capital ID, as in every call of this
        // group.
        post("orderDetail", params("token", token, "orderID", orderId), handler);
    }

    /** 出售信息. */
    public static void confirmOrderInfo(String token, String orderId,
                                        TextHttpResponseHandler handler) {
        post("confirmOrderInfo", params("token", token, "orderID", orderId), handler);
    }

    /** 确认出售并租回. */
    public static void confirmOrder(String orderId, String token, TextHttpResponseHandler handler) {
        // Takes orderId before token, while orderDetail and confirmOrderInfo take token first;
        // both are Strings, so a swap compiles.
        post("confirmOrder", params("orderID", orderId, "token", token), handler);
    }

    /** 确认回收, paid to the card. */
    public static void rentMobil(String orderId, String bankId, String transPassword, String token,
                                 TextHttpResponseHandler handler) {
        // Needs both the card record id and the transaction password.
        post("rentMobil", params("orderID", orderId, "bank_id", bankId,
                "trans_password", transPassword, "token", token), handler);
    }

    /** 上传发票 (multipart). */
    public static void uploadInvoice(String token, String orderId, File image,
                                     TextHttpResponseHandler handler) {
        // The form fields token and orderID and the image part all travel in one multipart
        // request.
        postFile("uploadInvoice", params("token", token, "orderID", orderId), "image", image,
                handler);
    }

    /** 续租信息. */
    public static void renewPhone(String token, String orderId, TextHttpResponseHandler handler) {
        post("renewPhone", params("token", token, "orderID", orderId), handler);
    }

    /** 确认续租. */
    public static void renewConfirm(String token, String transPassword, String orderId,
                                    String bankId, TextHttpResponseHandler handler) {
        // The argument order token, transPassword, orderId, bankId is shared with
        // repurchaseConfirm.
        post("renewConfirm", params("token", token, "trans_password", transPassword,
                "orderID", orderId, "bank_id", bankId), handler);
    }

    /** 回购信息. */
    public static void repurchasePhone(String orderId, String token,
                                       TextHttpResponseHandler handler) {
        // orderId comes first, then token, as in confirmOrder.
        post("repurchasePhone", params("orderID", orderId, "token", token), handler);
    }

    /** 确认回购. */
    public static void repurchaseConfirm(String token, String transPassword, String orderId,
                                         String bankId, TextHttpResponseHandler handler) {
        post("repurchaseConfirm", params("token", token, "trans_password", transPassword,
                "orderID", orderId, "bank_id", bankId), handler);
    }
}
