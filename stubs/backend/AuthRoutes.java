// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Verification chain: auth steps, contacts, company, bank cards, mobile operator check, quota.
 * <p>
 * User.authStep is the next step, as AssessmentActivity routes by it: 0 ID card and face,
 * 1 mobile operator, 2 emergency contacts, 3 company, 4 bank card, 5 done. saveAuth takes the
 * Api.AUTH_STEP values (the step reached once a step is saved, "1", "3", "4", "5"); the operator
 * check moves 1 to 2 when its report is ready. The operator (mobileAuth, mobileLooper) and the
 * bank's four-element check (bankSms, auth) are outside services that this class answers for.
 */
public class AuthRoutes implements Area {

    /** The steps, by the auth_step at which each is the next one. */
    static final String[] STEPS = {"身份认证", "手机运营商认证", "紧急联系人", "单位信息", "银行卡"};
    /** auth_step once every step is done. */
    public static final int DONE = 5;
    /** Time the operator takes to make its report once the service password is given. */
    public static final long OPERATOR_MILLIS = 2000;
    /** How long a passed operator check stays valid. */
    public static final long OPERATOR_VALID_MILLIS = 15L * 24 * 60 * 60 * 1000;
    /** Credit added once, when the whole chain is done. */
    public static final BigDecimal CERT_RAISE = new BigDecimal("2000.00");
    /** sendCode type of the bank card codes. */
    public static final String SMS_BANK_CARD = "bank_card";

    /** A step saved before the ones it follows, or without its data. */
    public static final int STEP_OUT_OF_ORDER = 2101;
    /** A bank card saved without a passed bankSms + auth check. */
    public static final int CARD_UNVERIFIED = 2102;
    /** The card is already bound, or no such card. */
    public static final int CARD_TAKEN = 2103;
    public static final int NO_CARD = 2104;

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern PHONE = Pattern.compile("[\\d-]{7,20}");
    private static final Pattern SERVICE_PASSWORD = Pattern.compile("\\d{6}");
    private static final Pattern CARD = Pattern.compile("\\d{16,19}");
    /** Card number prefixes the bank check knows: prefix, bank_id, bank_name, logo colour. */
    private static final Object[][] BANKS = {
            {"622202", "1", "中国工商银行", 0xC7000B}, {"621700", "2", "中国建设银行", 0x0066B3},
            {"622848", "3", "中国农业银行", 0x009C96}, {"621661", "4", "中国银行", 0xA71E32},
            {"622588", "5", "招商银行", 0xD6001C}, {"622262", "6", "交通银行", 0x1D2088}};

    /** A bound bank card (MyBankCardEntity.ListBean). */
    public static class BankCard {
        /** The record id: what banklist sends as id and the payment calls get back as bank_id. */
        public final String id;
        /** The bank's id. */
        public final String bankId;
        public final String bankName;
        public final String number;
        public final String holder;
        public final String mobile;
        public final String crdate = Store.now();

        BankCard(String id, Object[] bank, String number, String holder, String mobile) {
            this.id = id;
            this.bankId = (String) bank[1];
            this.bankName = (String) bank[2];
            this.number = number;
            this.holder = holder;
            this.mobile = mobile;
        }

        /** The last four digits. */
        public String end() {
            return number.substring(number.length() - 4);
        }

        Map<String, Object> json(Request req, User owner) {
            return Json.obj("id", id, "bank_id", bankId, "bank_name", bankName, "user_id", owner.id,
                    "card_number", "**** **** **** " + end(), "card_user", holder,
                    "image", req.link("bank/" + bankId + ".png"), "crdate", crdate);
        }
    }

    /** A four-element check started by bankSms: passed once auth gets its code. */
    private static class CardCheck {
        User user;
        Object[] bank;
        String number;
        String holder;
        String mobile;
        boolean passed;
    }

    /** An operator report in the making. */
    private static class OperatorCheck {
        final String id;
        final User user;
        final long startedAt = System.currentTimeMillis();
        final String serviceToken = UUID.randomUUID().toString().replace("-", "");
        boolean done;

        OperatorCheck(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    private Store store;
    private int nextId = 1;
    private final Map<String, CardCheck> cardChecks = new HashMap<String, CardCheck>();
    private final Map<String, OperatorCheck> operatorChecks = new HashMap<String, OperatorCheck>();
    /** Credit line changes per user, oldest first (Api.quota rows). */
    private final Map<User, List<Map<String, Object>>> quotas = new HashMap<User, List<Map<String, Object>>>();

    @Override
    public void register(Backend backend) {
        store = backend.store();
        backend.route("getUserAuthStatus", this::status);
        backend.route("saveAuth", this::saveAuth);
        backend.route("savecontact", this::savecontact);
        backend.route("savecompany", this::savecompany);
        backend.route("saveemail", this::saveemail);
        backend.route("quota", this::quota);
        backend.route("mobileAuth", this::mobileAuth);
        backend.route("mobileLooper", this::mobileLooper);
        backend.route("banklist", this::banklist);
        backend.route("bankdel", this::bankdel);
        backend.route("bankSms", this::bankSms);
        backend.route("auth", this::bankAuth);
        backend.route("banksave", this::banksave);
        for (Object[] bank : BANKS) {
            backend.page("bank/" + bank[1] + ".png", "image/png", logo((Integer) bank[3]));
        }
    }

    // ------------------------------------------------------------------ steps

    /**
     * getUserAuthStatus(token): auth_type 0 before any step, else 1; auth_step; and, for
     * AuthInfoEntity, avilable_amount and one row per step (type = its auth_step; status "1"
     * done, "0" not yet, "2" the operator check has expired).
     */
    Object status(Request req) {
        User user = req.user();
        settle(user);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < STEPS.length; i++) {
            String status = "0";
            String value = "";
            String notice = "未认证";
            if (i == 1 && user.authStep > 1 && mobileAuthExpired(user)) {
                status = "2";
                value = "overdue";
                notice = "已过期，请重新授权";
            } else if (user.authStep > i) {
                status = "1";
                value = "success";
                notice = "已认证";
            } else if (i == 1 && pending(user) != null) {
                value = "occurred";
                notice = "认证中";
            }
            list.add(Json.obj("type", String.valueOf(i), "status", status, "status_value", value,
                    "notice", notice));
        }
        return Json.obj("auth_type", user.authStep == 0 ? 0 : 1, "auth_step", user.authStep,
                "avilable_amount", Json.money(user.availableAmount), "list", list);
    }

    /** saveAuth(token, step): marks a step done once the steps before it and its data are there. */
    Object saveAuth(Request req) {
        User user = req.user();
        int step = req.intParam("step", -1);
        String missing;
        if (step == 1) {
            missing = user.card_ID.isEmpty() ? "请先完成身份认证" : null;
        } else if (step == 3) {
            missing = user.hasContacts() ? null : "请先填写紧急联系人";
        } else if (step == 4) {
            missing = user.company_name.isEmpty() ? "请先填写单位信息" : null;
        } else if (step == DONE) {
            missing = user.bankCards.isEmpty() ? "请先绑定银行卡" : null;
        } else {
            throw new Refusal(Refusal.BAD_REQUEST, "未知的认证步骤");
        }
        if (user.authStep < step - 1) {
            missing = "请先完成" + STEPS[user.authStep];
        }
        if (missing != null) {
            throw new Refusal(STEP_OUT_OF_ORDER, missing);
        }
        if (step == DONE && user.authStep < DONE) {
            raise(user, CERT_RAISE, "完成认证提额");
        }
        user.authStep = Math.max(user.authStep, step);
        return Reply.ok("认证成功", null);
    }

    /** savecontact(relation_1..3, phone_1..3, token): three distinct mobiles, not the user's own. */
    Object savecontact(Request req) {
        User user = req.user();
        String[] relations = new String[3];
        String[] phones = new String[3];
        for (int i = 0; i < 3; i++) {
            relations[i] = req.param("relation_" + (i + 1), "");
            phones[i] = req.param("phone_" + (i + 1), "").replaceAll("[\\s-]", "")
                    .replaceFirst("^\\+?86(?=1)", "");
            if (!relations[i].matches("[1-6]")) {
                throw new Refusal(Refusal.BAD_REQUEST, "请选择联系人" + (i + 1) + "关系");
            }
            if (!MOBILE.matcher(phones[i]).matches()) {
                throw new Refusal(Refusal.BAD_REQUEST, "联系人" + (i + 1) + "电话不是手机号");
            }
            if (phones[i].equals(user.mobile)) {
                throw new Refusal(Refusal.BAD_REQUEST, "紧急联系人不能是本人");
            }
            for (int j = 0; j < i; j++) {
                if (phones[j].equals(phones[i])) {
                    throw new Refusal(Refusal.BAD_REQUEST, "紧急联系人电话不能重复");
                }
            }
        }
        System.arraycopy(relations, 0, user.contactRelations, 0, 3);
        System.arraycopy(phones, 0, user.contactPhones, 0, 3);
        return Reply.ok("保存成功", null);
    }

    /** savecompany(company_name, company_address, company_phone, email, token). */
    Object savecompany(Request req) {
        User user = req.user();
        String name = req.require("company_name");
        String address = req.require("company_address");
        String phone = req.require("company_phone");
        if (!PHONE.matcher(phone).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "单位电话格式不正确");
        }
        user.email = requireEmail(req);
        user.company_name = name;
        user.company_address = address;
        user.company_phone = phone;
        return Reply.ok("保存成功", null);
    }

    /** saveemail(token, email). */
    Object saveemail(Request req) {
        User user = req.user();
        user.email = requireEmail(req);
        return Reply.ok("保存成功", null);
    }

    /** quota(token): the credit line changes, newest first. */
    Object quota(Request req) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(quotasOf(req.user()));
        Collections.reverse(rows);
        return rows;
    }

    // ------------------------------------------------------------------ operator check

    /**
     * mobileAuth(token, mobile, password): starts the operator check of the user's own mobile
     * with its 6-digit service password; MobileLooperEntity data with status "0".
     */
    Object mobileAuth(Request req) {
        User user = req.user();
        String mobile = req.require("mobile");
        String password = req.require("password");
        if (user.authStep < 1) {
            throw new Refusal(STEP_OUT_OF_ORDER, "请先完成" + STEPS[0]);
        }
        if (!mobile.equals(user.mobile)) {
            throw new Refusal(Refusal.BAD_REQUEST, "请使用本人注册的手机号认证");
        }
        if (!SERVICE_PASSWORD.matcher(password).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "服务密码为6位数字");
        }
        OperatorCheck check = new OperatorCheck(String.valueOf(nextId++), user);
        operatorChecks.put(check.id, check);
        return looper(check);
    }

    /** mobileLooper(token, id): the check's state; status "1" once the report is ready. */
    Object mobileLooper(Request req) {
        User user = req.user();
        OperatorCheck check = operatorChecks.get(req.require("id"));
        if (check == null || check.user != user) {
            throw new Refusal(Refusal.BAD_REQUEST, "认证任务不存在");
        }
        settle(user);
        return looper(check);
    }

    /** Whether the user's operator check passed more than 15 days ago. */
    public static boolean mobileAuthExpired(User user) {
        return user.mobileAuthTime > 0
                && System.currentTimeMillis() - user.mobileAuthTime > OPERATOR_VALID_MILLIS;
    }

    /** Applies the reports the operator has finished: the check passes, step 1 moves to 2. */
    private void settle(User user) {
        long now = System.currentTimeMillis();
        for (OperatorCheck check : operatorChecks.values()) {
            if (check.user == user && !check.done && now - check.startedAt >= OPERATOR_MILLIS) {
                check.done = true;
                user.mobileAuthTime = now;
                user.authStep = Math.max(user.authStep, 2);
            }
        }
    }

    private OperatorCheck pending(User user) {
        for (OperatorCheck check : operatorChecks.values()) {
            if (check.user == user && !check.done) {
                return check;
            }
        }
        return null;
    }

    private static Object looper(OperatorCheck check) {
        return Json.obj("status", check.done ? "1" : "0", "id", check.id,
                "user_id", check.user.id, "token", check.serviceToken);
    }

    // ------------------------------------------------------------------ bank cards

    /** banklist(token): {list: the user's cards}, [] when none. */
    Object banklist(Request req) {
        User user = req.user();
        List<Object> list = new ArrayList<Object>();
        for (BankCard card : user.bankCards) {
            list.add(card.json(req, user));
        }
        return Json.obj("list", list);
    }

    /** bankdel(token, ids): unbinds the cards whose record ids are given, comma-separated. */
    Object bankdel(Request req) {
        User user = req.user();
        List<BankCard> cards = new ArrayList<BankCard>();
        for (String id : req.require("ids").split(",")) {
            cards.add(card(user, id.trim()));
        }
        user.bankCards.removeAll(cards);
        return Reply.ok("解绑成功", null);
    }

    /**
     * bankSms(card_number, card_ID, card_user, mobile): the bank's four-element check. The card
     * must be a known bank's valid number, and the holder the verified name on that ID card;
     * then a code goes to the mobile and trade_no names the check. The service's verdict is in
     * data (success, errorMsg, data.code "2" and trade_no).
     */
    Object bankSms(Request req) {
        String number = req.require("card_number").replace(" ", "");
        String idCard = req.require("card_ID");
        String holder = req.require("card_user");
        String mobile = req.require("mobile");
        Object[] bank = bankOf(number);
        User owner = null;
        for (User user : store.users()) {
            if (user.card_ID.equalsIgnoreCase(idCard)) {
                owner = user;
            }
        }
        String error = null;
        if (!CARD.matcher(number).matches() || !luhn(number)) {
            error = "银行卡号有误";
        } else if (bank == null) {
            error = "暂不支持该银行的银行卡";
        } else if (owner == null || !owner.card_username.equals(holder)) {
            error = "持卡人与身份证信息不一致";
        } else if (!MOBILE.matcher(mobile).matches()) {
            error = "预留手机号格式不正确";
        }
        if (error != null) {
            return Json.obj("success", false, "errorCode", "1", "errorMsg", error);
        }
        CardCheck check = new CardCheck();
        check.user = owner;
        check.bank = bank;
        check.number = number;
        check.holder = holder;
        check.mobile = mobile;
        String tradeNo = "T" + (nextId++) + UUID.randomUUID().toString().substring(0, 8);
        cardChecks.put(tradeNo, check);
        store.sendCode(mobile, SMS_BANK_CARD, "绑定银行卡");
        return Json.obj("success", true, "errorCode", "0", "errorMsg", "",
                "data", Json.obj("code", "2", "desc", "验证码已发送", "trade_no", tradeNo,
                        "trans_id", tradeNo, "fee", "0"));
    }

    /** auth(code, trade_no): the code sent for that check passes it. */
    Object bankAuth(Request req) {
        String code = req.require("code");
        CardCheck check = cardChecks.get(req.require("trade_no"));
        if (check == null) {
            throw new Refusal(Refusal.BAD_REQUEST, "请重新获取验证码");
        }
        if (!store.useCode(check.mobile, code, SMS_BANK_CARD)) {
            throw new Refusal(AccountRoutes.WRONG_CODE, "验证码错误或已过期");
        }
        check.passed = true;
        return Reply.ok("验证成功", null);
    }

    /**
     * banksave(id, card_number, card_user, mobile, code, token): binds the card that passed its
     * check for this user; with id, it replaces that card.
     */
    Object banksave(Request req) {
        User user = req.user();
        String number = req.require("card_number").replace(" ", "");
        String mobile = req.require("mobile");
        String id = req.param("id");
        BankCard old = id == null ? null : card(user, id);
        String tradeNo = null;
        for (Map.Entry<String, CardCheck> e : cardChecks.entrySet()) {
            CardCheck c = e.getValue();
            if (c.passed && c.user == user && c.number.equals(number) && c.mobile.equals(mobile)
                    && c.holder.equals(req.param("card_user"))) {
                tradeNo = e.getKey();
            }
        }
        if (tradeNo == null) {
            throw new Refusal(CARD_UNVERIFIED, "请先完成银行卡验证");
        }
        for (BankCard card : user.bankCards) {
            if (card.number.equals(number) && card != old) {
                throw new Refusal(CARD_TAKEN, "该银行卡已绑定");
            }
        }
        CardCheck check = cardChecks.remove(tradeNo);
        BankCard card = new BankCard(String.valueOf(nextId++), check.bank, number, check.holder,
                mobile);
        if (old == null) {
            user.bankCards.add(card);
        } else {
            user.bankCards.set(user.bankCards.indexOf(old), card);
        }
        return Reply.ok("绑定成功", null);
    }

    /** The user's card with that record id; refuses when there is none. */
    public static BankCard card(User user, String id) {
        for (BankCard card : user.bankCards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        throw new Refusal(NO_CARD, "银行卡不存在");
    }

    // ------------------------------------------------------------------ helpers

    /** Raises the user's credit line and logs the change for Api.quota. */
    private void raise(User user, BigDecimal amount, String type) {
        user.creditLimit = user.creditLimit.add(amount);
        user.availableAmount = user.availableAmount.add(amount);
        quotasOf(user).add(Json.obj("id", String.valueOf(nextId++), "type", type,
                "quota", "+" + Json.money(amount), "crdate", Store.now()));
    }

    private List<Map<String, Object>> quotasOf(User user) {
        List<Map<String, Object>> rows = quotas.get(user);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            quotas.put(user, rows);
        }
        return rows;
    }

    private static String requireEmail(Request req) {
        String email = req.require("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(Refusal.BAD_REQUEST, "邮箱格式不正确");
        }
        return email;
    }

    private static Object[] bankOf(String number) {
        for (Object[] bank : BANKS) {
            if (number.startsWith((String) bank[0])) {
                return bank;
            }
        }
        return null;
    }

    /** The Luhn check digit test that card numbers pass. */
    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** A bank's logo: a square of its colour, as PNG. */
    private static byte[] logo(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
