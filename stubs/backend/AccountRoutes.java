// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Account area: version check, SMS codes, registration, login, the home summary (index),
 * passwords, the transaction password, profile, messages, help and the plain pages.
 */
public class AccountRoutes implements Area {

    /** Latest app release. */
    public static final String LATEST_VERSION = "1.0.4";
    public static final String LATEST_VERSIONNUM = "14";
    /** Clients older than this must update (is_update 1). */
    public static final String MIN_VERSION = "1.0.0";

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
    /** No transaction password set yet (addtranspassword sets the first). */
    public static final int NO_TRANS_PASSWORD = 2005;
    /** A transaction password is already set. */
    public static final int TRANS_PASSWORD_SET = 2006;
    /** Wrong transaction password. */
    public static final int WRONG_TRANS_PASSWORD = 2007;
    /** No such message for this user. */
    public static final int NO_MESSAGE = 2008;

    /** Messages per page of Api.message. */
    public static final int PAGE_SIZE = 10;
    /** Labels of the emergency contact relation codes "1"-"6", as info returns them. */
    static final String[] RELATIONS = {"父亲", "母亲", "夫妻", "朋友", "亲戚", "同事"};

    /** One message to a user; scence "3"-"6" are credit line messages the app opens PromoteQuota for. */
    public static class Message {
        public final String id;
        public final String scence;
        public final String title;
        public final String content;
        public final String crdate;
        public boolean read;

        Message(String id, String scence, String title, String content) {
            this.id = id;
            this.scence = scence;
            this.title = title;
            this.content = content;
            this.crdate = Store.now();
        }
    }

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
    private static final Pattern TRANS_PASSWORD = Pattern.compile("\\d{6}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");

    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store();
        backend.route("version", this::version);
        backend.route("sendSms", this::sendSms);
        backend.route("register", this::registerUser);
        backend.route("loginForPwd", this::loginForPwd);
        backend.route("index", this::index);
        backend.route("istranspassword", this::istranspassword);
        backend.route("addtranspassword", this::addtranspassword);
        backend.route("checktranspassword", this::checktranspassword);
        backend.route("edittranspassword", this::edittranspassword);
        backend.route("transpassword", this::transpassword);
        backend.route("resetpassword", this::resetpassword);
        backend.route("editpassword", this::editpassword);
        backend.route("info", this::info);
        backend.route("edit", this::edit);
        backend.route("message", this::message);
        backend.route("messageinfo", this::messageinfo);
        backend.route("helpQuestions", this::helpQuestions);
        backend.route("agreement", req -> Json.obj("title", "用户注册协议",
                "link", req.link("agreement/register.html")));
        backend.route("aboutus", req -> Json.obj("title", "关于我们", "link", req.link("aboutus.html")));
        backend.htmlPage("agreement/register.html", "用户注册协议",
                "欢迎注册 XYHS。注册即表示您同意按本协议使用借款与手机回收服务，并保证所填资料真实有效。",
                "您的账号与密码由您本人保管，因泄露造成的损失由您自行承担。");
        backend.htmlPage("aboutus.html", "关于我们",
                "XYHS 提供小额借款与手机回收服务：注册认证后即可借款，也可出售手机并租回使用。", "客服电话：4000-000-000");
        backend.htmlPage("download", "下载 XYHS " + LATEST_VERSION, changelog());
    }

    /**
     * version (Api.version(version)): no data when the client's version is the latest or newer,
     * else VersionEntity data whose is_update is 1 (forced) below MIN_VERSION, 0 otherwise.
     */
    Object version(Request req) {
        String version = req.require("version");
        if (compareVersions(version, LATEST_VERSION) >= 0) {
            return null;
        }
        int isUpdate = compareVersions(version, MIN_VERSION) < 0 ? 1 : 0;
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
        post(user, "2", "欢迎注册", "欢迎注册 XYHS，完成认证即可借款。");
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

    /** istranspassword(token): trans_password "1" when set, "0" when not. */
    Object istranspassword(Request req) {
        return Json.obj("trans_password", req.user().transPassword == null ? "0" : "1");
    }

    /** addtranspassword(trans_password, token): sets the first transaction password. */
    Object addtranspassword(Request req) {
        User user = req.user();
        if (user.transPassword != null) {
            throw new Refusal(TRANS_PASSWORD_SET, "交易密码已设置");
        }
        user.transPassword = requireTransPassword(req, "trans_password");
        return Reply.ok("交易密码设置成功", null);
    }

    /** checktranspassword(trans_password, token). */
    Object checktranspassword(Request req) {
        checkTransPassword(req.user(), req.param("trans_password"));
        return Reply.ok("交易密码正确", null);
    }

    /** edittranspassword(token, old_password, new_password): the old one must match. */
    Object edittranspassword(Request req) {
        User user = req.user();
        checkTransPassword(user, req.param("old_password"));
        user.transPassword = requireTransPassword(req, "new_password");
        return Reply.ok("交易密码修改成功", null);
    }

    /** transpassword(token, trans_password, code): a new one with a TRANSACTION_PASSWORD code. */
    Object transpassword(Request req) {
        User user = req.user();
        String password = requireTransPassword(req, "trans_password");
        if (!store.useCode(user.mobile, req.require("code"), SMS_TRANSACTION_PASSWORD)) {
            throw new Refusal(WRONG_CODE, "验证码错误或已过期");
        }
        user.transPassword = password;
        return Reply.ok("交易密码设置成功", null);
    }

    /**
     * Refuses unless the user has a transaction password and it is this one; for every route
     * that takes trans_password (payments too).
     */
    public static void checkTransPassword(User user, String password) {
        if (user.transPassword == null) {
            throw new Refusal(NO_TRANS_PASSWORD, "请先设置交易密码");
        }
        if (!user.transPassword.equals(password == null ? null : password.trim())) {
            throw new Refusal(WRONG_TRANS_PASSWORD, "交易密码错误");
        }
    }

    /** resetpassword(mobile, code, password): a FORGOT_PASSWORD or NEW_PASSWORD code. */
    Object resetpassword(Request req) {
        String mobile = requireMobile(req);
        User user = requireRegistered(mobile);
        String password = requirePassword(req, "password");
        if (!store.useCode(mobile, req.require("code"), SMS_FORGOT_PASSWORD, SMS_NEW_PASSWORD)) {
            throw new Refusal(WRONG_CODE, "验证码错误或已过期");
        }
        user.password = password;
        return Reply.ok("密码重置成功", null);
    }

    /** editpassword(token, old_password, new_password): the old one must match. */
    Object editpassword(Request req) {
        User user = req.user();
        if (!user.password.equals(req.param("old_password", "").trim())) {
            throw new Refusal(WRONG_PASSWORD, "原密码错误");
        }
        user.password = requirePassword(req, "new_password");
        return Reply.ok("修改成功", null);
    }

    /** info(token): InfoEntity data. */
    Object info(Request req) {
        return info(req.user());
    }

    /** edit(card_username, card_ID, company_*, token): name and ID needed; returns the info. */
    Object edit(Request req) {
        User user = req.user();
        String name = req.require("card_username");
        String idCard = req.require("card_ID");
        if (!ID_CARD.matcher(idCard).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "身份证号格式不正确");
        }
        user.card_username = name;
        user.card_ID = idCard.toUpperCase();
        user.company_name = req.param("company_name", "").trim();
        user.company_address = req.param("company_address", "").trim();
        user.company_phone = req.param("company_phone", "").trim();
        return Reply.ok("修改成功", info(user));
    }

    /** message(page, token): one page of the user's messages, newest first. */
    Object message(Request req) {
        User user = req.user();
        int page = Math.max(1, req.intParam("page", 1));
        List<Object> rows = new ArrayList<Object>();
        for (int i = user.messages.size() - 1 - (page - 1) * PAGE_SIZE;
                i >= 0 && rows.size() < PAGE_SIZE; i--) {
            Message m = user.messages.get(i);
            rows.add(Json.obj("id", m.id, "title", m.title, "content", m.content,
                    "scence", m.scence, "status", m.read ? "1" : "0", "crdate", m.crdate));
        }
        return rows;
    }

    /** messageinfo(id, token): the message, now read. */
    Object messageinfo(Request req) {
        User user = req.user();
        String id = req.require("id");
        for (Message m : user.messages) {
            if (m.id.equals(id)) {
                if (!m.read) {
                    m.read = true;
                    user.unreadMessages--;
                }
                return Json.obj("id", m.id, "scence", m.scence, "title", m.title,
                        "content", m.content, "status", "1", "crdate", m.crdate,
                        "user_avilable_amount", Json.money(user.availableAmount));
            }
        }
        throw new Refusal(NO_MESSAGE, "消息不存在");
    }

    /** helpQuestions(token): the questions by type. */
    Object helpQuestions(Request req) {
        req.user();
        return Json.obj("questions", Json.list(
                help("借款问题",
                        "如何借款？", "完成身份、紧急联系人、单位信息和银行卡认证后，在首页点击借款，选择金额并输入交易密码即可。",
                        "借款多久到账？", "审核通过后，借款将打入您绑定的银行卡，一般当天到账。"),
                help("还款问题",
                        "如何还款？", "在我的借款中选择待还借款，点击还款并输入交易密码，从银行卡扣款。",
                        "逾期会怎样？", "逾期将按日收取逾期费用，并影响您的信用额度。"),
                help("账户问题",
                        "忘记交易密码怎么办？", "在设置-修改交易密码中点击忘记交易密码，通过短信验证码重新设置。")));
    }

    /**
     * Sends a message to the user: it shows in the message list and counts as unread until
     * opened. Other areas post theirs through this too.
     */
    public static Message post(User user, String scence, String title, String content) {
        Message m = new Message(String.valueOf(user.messages.size() + 1), scence, title, content);
        user.messages.add(m);
        user.unreadMessages++;
        return m;
    }

    // ------------------------------------------------------------------ helpers

    /** InfoEntity data of a user. */
    static Map<String, Object> info(User user) {
        Map<String, Object> info = Json.obj(
                "id", user.id,
                "username", user.mobile,
                "mobile", user.mobile,
                "email", user.email,
                "card_username", user.card_username,
                "card_ID", user.card_ID,
                "company_name", user.company_name,
                "company_address", user.company_address,
                "company_phone", user.company_phone,
                "is_push", "1",
                "new_message", String.valueOf(user.unreadMessages));
        for (int i = 0; i < 3; i++) {
            String code = user.contactRelations[i];
            int n = code == null ? 0 : Integer.parseInt(code);
            info.put("emergency_contact_" + (i + 1) + "_relation", n > 0 ? RELATIONS[n - 1] : "");
            info.put("emergency_contact_" + (i + 1) + "_phone",
                    user.contactPhones[i] == null ? "" : user.contactPhones[i]);
        }
        return info;
    }

    private static Map<String, Object> help(String typeName, String... titleContents) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < titleContents.length; i += 2) {
            list.add(Json.obj("title", titleContents[i], "content", titleContents[i + 1]));
        }
        return Json.obj("typeName", typeName, "list", list);
    }

    private static String requirePassword(Request req, String name) {
        String password = req.require(name);
        if (!PASSWORD.matcher(password).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "密码须为6-16位字母或数字");
        }
        return password;
    }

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

    private static String requireTransPassword(Request req, String name) {
        String password = req.require(name);
        if (!TRANS_PASSWORD.matcher(password).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "交易密码须为6位数字");
        }
        return password;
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
