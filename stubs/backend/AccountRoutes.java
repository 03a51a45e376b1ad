// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Account area: version check, SMS codes, registration, login, and the home summary (index).
 */
public class AccountRoutes implements Area {

    /** Latest app release. */
    public static final String LATEST_VERSION = "1.0.4";
    public static final String LATEST_VERSIONNUM = "14";

    /** Values of Api.VERIFICATION, the "type" of sendSms. */
    public static final String SMS_REGISTER = "register";
    public static final String SMS_FORGOT_PASSWORD = "forgot_password";
    public static final String SMS_NEW_PASSWORD = "new_password";
    public static final String SMS_TRANSACTION_PASSWORD = "transaction_password";

    /** The mobile is already registered. */
    public static final int MOBILE_TAKEN = 2001;
    /** No user has this mobile. */
    public static final int MOBILE_UNKNOWN = 2002;
    /** Wrong login password. */
    public static final int WRONG_PASSWORD = 2003;
    /** Wrong, used or expired SMS code. */
    public static final int WRONG_CODE = 2004;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");

    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store();
        backend.route("version", this::version);
        backend.route("sendSms", this::sendSms);
        backend.route("register", this::registerUser);
        backend.route("loginForPwd", this::loginForPwd);
        backend.route("index", this::index);
        backend.html("download", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>下载 XYHS</title>"
                + "</head><body><h1>XYHS " + LATEST_VERSION + "</h1>"
                + "<p>" + changelog() + "</p></body></html>");
    }

    /**
     * version (Api.register(version)): VersionEntity data. is_update is 0 when the client's
     * version is the latest or newer, 1 otherwise.
     */
    Object version(Request req) {
        String version = req.require("version");
        int isUpdate = compareVersions(version, LATEST_VERSION) < 0 ? 1 : 0;
        return Json.obj(
                "versionnum", LATEST_VERSIONNUM,
                "version", LATEST_VERSION,
                "platform", "android",
                "title", changelog(),
                "content", changelog(),
                "link", req.link("download"),
                "is_update", isUpdate);
    }

    /**
     * sendSms(mobile, type): a new code for (mobile, type). REGISTER needs a free mobile, the
     * password types a registered one.
     */
    Object sendSms(Request req) {
        String mobile = requireMobile(req);
        String type = req.require("type");
        String purpose;
        if (SMS_REGISTER.equals(type)) {
            if (store.userByMobile(mobile) != null) {
                throw new Refusal(MOBILE_TAKEN, "该手机号已注册");
            }
            purpose = "注册";
        } else if (SMS_FORGOT_PASSWORD.equals(type) || SMS_NEW_PASSWORD.equals(type)) {
            requireRegistered(mobile);
            purpose = "重置登录密码";
        } else if (SMS_TRANSACTION_PASSWORD.equals(type)) {
            requireRegistered(mobile);
            purpose = "重置交易密码";
        } else {
            throw new Refusal(Refusal.BAD_REQUEST, "未知的验证码类型");
        }
        store.sendCode(mobile, type, purpose);
        return Reply.ok("短信发送成功", null);
    }

    /** register(mobile, code, password): creates the user and logs in. */
    Object registerUser(Request req) {
        String mobile = requireMobile(req);
        String code = req.require("code");
        String password = req.require("password");
        if (store.userByMobile(mobile) != null) {
            throw new Refusal(MOBILE_TAKEN, "该手机号已注册");
        }
        if (!PASSWORD.matcher(password).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "密码须为6-16位字母或数字");
        }
        if (!store.useCode(mobile, code, SMS_REGISTER)) {
            throw new Refusal(WRONG_CODE, "验证码错误或已过期");
        }
        User user = store.addUser(mobile, password);
        store.newToken(user);
        return Reply.ok("注册成功", login(user));
    }

    /** loginForPwd(mobile, password): a new token and the profile. */
    Object loginForPwd(Request req) {
        String mobile = req.require("mobile");
        String password = req.require("password");
        User user = store.userByMobile(mobile);
        if (user == null) {
            throw new Refusal(MOBILE_UNKNOWN, "该手机号未注册");
        }
        if (!user.password.equals(password)) {
            throw new Refusal(WRONG_PASSWORD, "密码错误");
        }
        store.newToken(user);
        return Reply.ok("登录成功", login(user));
    }

    /** index(token): HomeEntity data from the user's state. */
    Object index(Request req) {
        User user = req.user();
        String authType;
        if (user.openBorrows > 0) {
            authType = "2";
        } else if (!user.card_ID.isEmpty()) {
            authType = "1";
        } else {
            authType = "0";
        }
        return Json.obj(
                "auth_step", String.valueOf(user.authStep),
                "auth_type", authType,
                "avilable_amount", Json.money(user.availableAmount),
                "min_amount", Json.money(User.MIN_BORROW),
                "amount", Json.money(user.creditLimit),
                "borrow_limit_day", String.valueOf(User.BORROW_DAYS),
                "pull_black", user.blacklisted ? "1" : "0",
                "message", String.valueOf(user.unreadMessages),
                "is_card_back", user.openBorrows > 0 && !user.idBackUploaded ? 1 : 0,
                "is_mail", user.hasContacts() ? 0 : 1,
                "mobile_report_contactNumCnt", user.mobileReportContacts);
    }

    // ------------------------------------------------------------------ helpers

    /** LoginEntity data for a user with a fresh token. */
    static Map<String, Object> login(User user) {
        return Json.obj(
                "id", user.id,
                "token", user.token,
                "username", user.mobile,
                "nickname", user.nickname,
                "mobile", user.mobile,
                "card_ID", user.card_ID,
                "crdate", user.crdate,
                "is_message_push", "1",
                "new_message", String.valueOf(user.unreadMessages),
                "bank", new ArrayList<String>());
    }

    private String requireMobile(Request req) {
        String mobile = req.require("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "手机号格式不正确");
        }
        return mobile;
    }

    private User requireRegistered(String mobile) {
        User user = store.userByMobile(mobile);
        if (user == null) {
            throw new Refusal(MOBILE_UNKNOWN, "该手机号未注册");
        }
        return user;
    }

    private static String changelog() {
        return "XYHS " + LATEST_VERSION + " 已发布：修复已知问题，提升稳定性。";
    }

    /**
     * Compares dotted versions number by number ("1.0.10" > "1.0.4"); a part's leading digits
     * count, anything else in it is ignored.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? leadingNumber(pa[i]) : 0;
            int nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
