// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone recycling: the assessment questions for a phone, a price computed from the answers, and
 * the order that follows. A quote waits for the user's confirmation for {@link #QUOTE_DAYS};
 * the user either sells and leases the phone back (confirmOrder, then rentMobil pays the card)
 * or sells outright (uploadInvoice). A lease runs in periods of {@link #LEASE_DAYS}: renewals
 * pay the next period, a buy-back pays the price back less the deposit, in parts of at most
 * {@link #PAY_LIMIT}. Past its end a lease accrues overdue rent and interest by the day.
 */
public class RecycleRoutes implements Area {

    /** Order states. */
    public static final int QUOTED = 1;
    public static final int LEASED = 2;
    public static final int SOLD = 3;
    public static final int BOUGHT_BACK = 4;
    public static final int EXPIRED = 5;
    private static final String[] STATUS_NAMES = {"", "待确认出售", "租赁中", "回收中", "已回购", "已失效"};
    private static final String[] STATUS_COLORS = {"", "#F68012", "#516FDC", "#516FDC", "#27AE60", "#999999"};

    /** submitOrder while another order is open: the client toasts and closes. */
    public static final int ORDER_OPEN = 201;
    /** rentMobil, renewConfirm, repurchaseConfirm refused by the order's state: failure pages. */
    public static final int RENT_FAILED = 506;
    public static final int RENEW_FAILED = 507;
    public static final int REPURCHASE_FAILED = 508;
    /** Verification not complete. */
    public static final int AUTH_INCOMPLETE = 3002;
    /** The mobile operator check is missing or expired: the client opens mobile auth. */
    public static final int MOBILE_AUTH = 3003;
    public static final int NO_ORDER = 3101;
    /** The answers rule the phone out. */
    public static final int NOT_RECYCLABLE = 3102;
    /** The order is not in the state the step needs. */
    public static final int WRONG_STATE = 3103;

    public static final int QUOTE_DAYS = 3;
    public static final int LEASE_DAYS = 7;
    public static final int MAX_RENEWALS = 6;
    /** Rent per period and deposit, as parts of the recovery price. */
    static final BigDecimal RENT_RATE = new BigDecimal("0.05");
    static final BigDecimal DEPOSIT_RATE = new BigDecimal("0.10");
    /** Overdue interest per day, as a part of the recovery price. */
    static final BigDecimal OVERDUE_RATE = new BigDecimal("0.005");
    /** Largest single payment from a card; a larger buy-back is paid in parts. */
    public static final BigDecimal PAY_LIMIT = new BigDecimal("2000.00");
    static final long DAY = 24 * 3600 * 1000L;

    /** Base prices by brand (matched in the lower-cased brand or model); others get 500. */
    private static final String[][] BRAND_PRICES = {{"apple", "2600"}, {"iphone", "2600"},
            {"huawei", "1800"}, {"samsung", "1500"}, {"honor", "1200"}, {"oneplus", "1100"},
            {"redmi", "700"}, {"xiaomi", "1000"}, {"oppo", "900"}, {"vivo", "900"}, {"meizu", "600"}};
    /** Storage tiers (GB) and what they add to the base price. */
    private static final int[][] ROM_BONUS = {{512, 800}, {256, 500}, {128, 300}, {64, 100}};
    private static final Pattern ROM = Pattern.compile("([\\d.]+)[^\\d.A-Za-z]*([KMGT]?)B", Pattern.CASE_INSENSITIVE);

    /** One question: id, title and options {optionID, text, price factor}; factor 0 rules the phone out. */
    static final class Subject {
        final String id;
        final String title;
        final String[][] options;

        Subject(String id, String title, String[]... options) {
            this.id = id;
            this.title = title;
            this.options = options;
        }
    }

    private static final Subject[] COMMON = {
            new Subject("1", "购买渠道", new String[]{"101", "大陆国行", "1"},
                    new String[]{"102", "港澳台版/海外版", "0.9"}, new String[]{"103", "官换机/翻新机", "0.75"}),
            new Subject("2", "外观成色", new String[]{"201", "完好无划痕", "1"},
                    new String[]{"202", "轻微划痕", "0.92"}, new String[]{"203", "明显划痕或磕碰", "0.75"},
                    new String[]{"204", "外壳碎裂或变形", "0.45"}),
            new Subject("3", "屏幕显示", new String[]{"301", "显示正常", "1"},
                    new String[]{"302", "亮点、坏点或色差", "0.7"}, new String[]{"303", "碎屏、花屏或触摸失灵", "0.35"}),
            new Subject("4", "电池健康", new String[]{"401", "90%以上", "1"},
                    new String[]{"402", "80%-90%", "0.92"}, new String[]{"403", "80%以下或鼓包", "0.8"}),
            new Subject("5", "维修情况", new String[]{"501", "无拆修", "1"},
                    new String[]{"502", "换过屏幕或电池", "0.85"}, new String[]{"503", "主板维修或进水", "0.5"})};
    private static final Subject APPLE_LOCK = new Subject("6", "ID锁（查找我的iPhone）",
            new String[]{"601", "已关闭", "1"}, new String[]{"602", "未关闭", "0"});
    private static final Subject ANDROID_LOCK = new Subject("6", "系统账号与Root",
            new String[]{"601", "已退出账号，未Root", "1"}, new String[]{"602", "已Root或刷过机", "0.85"},
            new String[]{"603", "账号无法退出", "0"});

    /** A recycling order. Times are epoch milliseconds. */
    public static class Order {
        public final String orderID;
        public final User user;
        public final String brand;
        public final String model;
        public final String memorySize;
        public final String mac;
        public final String imei;
        public final String image;
        public final int recoveryPrice;
        public final String crdate;
        public int status = QUOTED;
        /** When an unconfirmed quote lapses. */
        public long quoteUntil;
        /** The user chose to lease the phone back (confirmOrder). */
        public boolean leaseConfirmed;
        /** The lease: its start, the end of the paid periods, renewals, card, when the money arrived. */
        public long leaseStart;
        public long endtime;
        public int renewals;
        public String bankId;
        public String arrivedTime = "";
        /** Rent paid, and buy-back paid so far. */
        public BigDecimal rentPaid = BigDecimal.ZERO;
        public BigDecimal repaid = BigDecimal.ZERO;
        public String invoice;

        Order(String orderID, User user, String brand, String model, String memorySize, String mac,
              String imei, String image, int recoveryPrice) {
            this.orderID = orderID;
            this.user = user;
            this.brand = brand;
            this.model = model;
            this.memorySize = memorySize;
            this.mac = mac;
            this.imei = imei;
            this.image = image;
            this.recoveryPrice = recoveryPrice;
            this.crdate = Store.now();
            this.quoteUntil = System.currentTimeMillis() + QUOTE_DAYS * DAY;
        }

        String mobilType() {
            return model.isEmpty() ? brand : model;
        }

        BigDecimal price() {
            return new BigDecimal(recoveryPrice).setScale(2);
        }

        BigDecimal rent() {
            return price().multiply(RENT_RATE).setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal deposit() {
            return price().multiply(DEPOSIT_RATE).setScale(2, RoundingMode.HALF_UP);
        }

        /** Whole days past the lease end, counting a started day. */
        int overdueDays() {
            long late = System.currentTimeMillis() - endtime;
            return status != LEASED || late <= 0 ? 0 : (int) ((late + DAY - 1) / DAY);
        }

        /** Rent for the overdue days: the daily rent times the days. */
        BigDecimal overdueRent() {
            return rent().multiply(new BigDecimal(overdueDays()))
                    .divide(new BigDecimal(LEASE_DAYS), 2, RoundingMode.HALF_UP);
        }

        BigDecimal overdueInterest() {
            return price().multiply(OVERDUE_RATE).multiply(new BigDecimal(overdueDays()))
                    .setScale(2, RoundingMode.HALF_UP);
        }

        /** What a buy-back still costs: the price less the deposit and parts paid, plus overdue costs. */
        BigDecimal buyBackDue() {
            return price().subtract(deposit()).subtract(repaid).add(overdueRent()).add(overdueInterest());
        }

        /** Why the lease can't be renewed now, or null. */
        String renewRefusal() {
            if (status == QUOTED) {
                return "订单待确认出售，请点击订单确认";
            } else if (status != LEASED) {
                return "该订单不在租赁中";
            } else if (renewals >= MAX_RENEWALS) {
                return "已续租" + MAX_RENEWALS + "次，不能再续租，请回购";
            } else if (repaid.signum() > 0) {
                return "已部分还款的订单不能续租，请继续回购";
            }
            return null;
        }

        /** End of the lease once one more period is paid. */
        long renewedEnd() {
            return Math.max(endtime, System.currentTimeMillis()) + LEASE_DAYS * DAY;
        }
    }

    private Backend backend;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Uploaded IMEI screenshots: path -> owner. */
    private final Map<String, User> screenshots = new LinkedHashMap<String, User>();
    private int nextOrderId = 80001;
    private int nextUpload = 1;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.route("getOptions", this::getOptions);
        backend.route("updateFile", this::updateFile);
        backend.route("submitOrder", this::submitOrder);
        backend.route("myOrderList", this::myOrderList);
        backend.route("orderDetail", this::orderDetail);
        backend.route("confirmOrderInfo", this::confirmOrderInfo);
        backend.route("confirmOrder", this::confirmOrder);
        backend.route("rentMobil", this::rentMobil);
        backend.route("uploadInvoice", this::uploadInvoice);
        backend.route("renewPhone", this::renewPhone);
        backend.route("renewConfirm", this::renewConfirm);
        backend.route("repurchasePhone", this::repurchasePhone);
        backend.route("repurchaseConfirm", this::repurchaseConfirm);
        backend.htmlPage("recycle/agreement/sell.html", "回收协议",
                "用户将手机出售给平台，平台按评估价支付回收款。报价自评估起" + QUOTE_DAYS
                        + "日内有效，逾期须重新评估。",
                "选择直接出售的，用户须上传购机发票，平台收到手机并验机通过后付款。");
        backend.htmlPage("recycle/agreement/lease.html", "租赁协议",
                "用户出售手机后可租回继续使用，每期" + LEASE_DAYS + "天，每期租金为回收价的5%，押金为回收价的10%，"
                        + "首期租金与押金从回收款中扣除。",
                "每期届满前可续租（最多" + MAX_RENEWALS + "次），或随时以回收价回购，押金抵扣回购款；单笔支付超过"
                        + Json.money(PAY_LIMIT) + "元的分次支付。",
                "逾期未续租或回购的，按日收取逾期租金（每日租金×逾期天数）及逾期利息（回收价的0.5%/天）。");
    }

    /** The order, when it exists and is one of this user's; unconfirmed quotes lapse here. */
    public synchronized Order order(String orderID) {
        Order order = orderID == null ? null : orders.get(orderID.trim());
        if (order != null && order.status == QUOTED && System.currentTimeMillis() > order.quoteUntil) {
            order.status = EXPIRED;
            order.leaseConfirmed = false;
        }
        return order;
    }

    private Order order(Request req, User user) {
        Order order = order(req.param("orderID"));
        if (order == null || order.user != user) {
            throw new Refusal(NO_ORDER, "订单不存在");
        }
        return order;
    }

    /** The user's orders, newest first. */
    private List<Order> ordersOf(User user) {
        List<Order> list = new ArrayList<Order>();
        for (String id : orders.keySet()) {
            Order order = order(id);
            if (order.user == user) {
                list.add(0, order);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ assessment

    private static List<Subject> subjects(String brand, String model) {
        List<Subject> list = new ArrayList<Subject>();
        for (Subject s : COMMON) {
            list.add(s);
        }
        list.add(isApple(brand, model) ? APPLE_LOCK : ANDROID_LOCK);
        return list;
    }

    private static boolean isApple(String brand, String model) {
        return (brand + " " + model).toLowerCase().matches(".*(apple|iphone).*");
    }

    /** getOptions(token, rom, model, brand, mac): the questions for this phone. */
    Object getOptions(Request req) {
        req.user();
        List<Object> list = new ArrayList<Object>();
        for (Subject s : subjects(req.param("brand", ""), req.param("model", ""))) {
            List<Object> options = new ArrayList<Object>();
            for (String[] o : s.options) {
                options.add(Json.obj("optionID", o[0], "optionContent", o[1]));
            }
            list.add(Json.obj("subjectID", s.id, "subjectTitle", s.title, "options", options));
        }
        return Json.obj("subject", list);
    }

    /** updateFile(token, image): keeps the IMEI screenshot and serves it; data.image is its path. */
    Object updateFile(Request req) {
        User user = req.user();
        Request.Upload image = requireImage(req, "请选择IMEI截图");
        String path = "upload/imei/" + user.id + "-" + (nextUpload++) + extension(image);
        backend.page(path, Backend.contentTypeOf(path), image.bytes);
        screenshots.put(path, user);
        return Json.obj("image", path);
    }

    private static Request.Upload requireImage(Request req, String missing) {
        Request.Upload image = req.file("image");
        if (image == null || image.bytes.length == 0) {
            throw new Refusal(Refusal.BAD_REQUEST, missing);
        }
        if (extension(image) == null) {
            throw new Refusal(Refusal.BAD_REQUEST, "只支持JPG或PNG图片");
        }
        return image;
    }

    /** ".jpg" or ".png" from the file's first bytes; null for anything else. */
    private static String extension(Request.Upload image) {
        byte[] b = image.bytes;
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return ".jpg";
        } else if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return ".png";
        }
        return null;
    }

    /** Storage tier in GB (8, 16 ... 1024) from a size such as "64 GB" or "54.9 GB"; 0 if unknown. */
    static int romTier(String rom) {
        Matcher m = ROM.matcher(rom == null ? "" : rom);
        if (!m.find()) {
            return 0;
        }
        double gb = Double.parseDouble(m.group(1)) * Math.pow(1000, "KMGT".indexOf(m.group(2).toUpperCase()) - 2);
        if (gb < 1) {
            return 0;
        }
        int tier = 8;
        while (tier < gb && tier < 1024) {
            tier *= 2;
        }
        return tier;
    }

    /**
     * submitOrder(token, mac, brand, model, rom, image, answers, imei): prices the answers and
     * opens a quote. Needs complete verification, a valid operator check, no other open order,
     * this user's screenshot and an answer to every question.
     */
    Object submitOrder(Request req) {
        User user = req.user();
        for (Order o : ordersOf(user)) {
            if (o.status == QUOTED || o.status == LEASED) {
                throw new Refusal(ORDER_OPEN, "您有进行中的回收订单，请在回收记录中处理");
            }
        }
        int step = authStep(req.param("token"));
        if (step < AuthRoutes.DONE) {
            throw new Refusal(step == 1 ? MOBILE_AUTH : AUTH_INCOMPLETE, step == 1 ? "请先完成手机号认证" : "请先完成身份认证");
        }
        if (AuthRoutes.mobileAuthExpired(user)) {
            throw new Refusal(MOBILE_AUTH, "运营商认证已过期，请重新认证");
        }
        String image = req.param("image");
        if (image == null || screenshots.get(image) != user) {
            throw new Refusal(Refusal.BAD_REQUEST, "请上传本机的IMEI号截图");
        }
        String brand = req.param("brand", "");
        String model = req.param("model", "");
        JsonObject answers;
        try {
            JsonElement parsed = JsonParser.parseString(req.param("answers", "{}"));
            answers = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            answers = new JsonObject();
        }
        int tier = romTier(req.param("rom"));
        BigDecimal price = new BigDecimal(basePrice(brand, model) + romBonus(tier));
        for (Subject s : subjects(brand, model)) {
            String[] chosen = null;
            JsonElement answer = answers.get(s.id);
            for (String[] o : s.options) {
                if (answer != null && answer.isJsonPrimitive() && o[0].equals(answer.getAsString())) {
                    chosen = o;
                }
            }
            if (chosen == null) {
                throw new Refusal(Refusal.BAD_REQUEST, "请完成全部评估项：" + s.title);
            }
            if (new BigDecimal(chosen[2]).signum() == 0) {
                throw new Refusal(NOT_RECYCLABLE, s.title + "：" + chosen[1] + "，暂不支持回收");
            }
            price = price.multiply(new BigDecimal(chosen[2]));
        }
        int recoveryPrice = price.setScale(0, RoundingMode.DOWN).intValue();
        Order order = new Order(String.valueOf(nextOrderId++), user, brand, model,
                tier == 0 ? "未知" : tier + "GB", req.param("mac", ""), req.param("imei", ""), image, recoveryPrice);
        orders.put(order.orderID, order);
        publishContract(order);
        return Reply.ok("评估完成，回收价" + recoveryPrice + "元，请在" + QUOTE_DAYS + "天内到回收记录中确认出售",
                Json.obj("orderID", order.orderID, "mobilType", order.mobilType(), "memorySize", order.memorySize,
                        "recoveryPrice", recoveryPrice, "leaseDescription", leaseDescription(order)));
    }

    /** The verification step the client reads from getUserAuthStatus: 0-5, or 100 when done. */
    private int authStep(String token) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", token);
        Reply reply = backend.call("getUserAuthStatus", params);
        if (reply.code != 0) {
            throw new Refusal(reply.code, reply.msg);
        }
        JsonObject data = Reply.gson().toJsonTree(reply.data).getAsJsonObject();
        int type = data.get("auth_type").getAsInt();
        return type == 0 ? 0 : type == 1 ? data.get("auth_step").getAsInt() : 100;
    }

    private static int basePrice(String brand, String model) {
        String name = (brand + " " + model).toLowerCase();
        for (String[] p : BRAND_PRICES) {
            if (name.contains(p[0])) {
                return Integer.parseInt(p[1]);
            }
        }
        return 500;
    }

    private static int romBonus(int tier) {
        for (int[] b : ROM_BONUS) {
            if (tier >= b[0]) {
                return b[1];
            }
        }
        return 0;
    }

    private static String leaseDescription(Order order) {
        return "出售后可租回继续使用：每期" + LEASE_DAYS + "天，租金" + Json.money(order.rent()) + "元，押金"
                + Json.money(order.deposit()) + "元，首期租金和押金从回收款中扣除，可续租或随时回购。";
    }

    // ------------------------------------------------------------------ records

    /** myOrderList(token): the open order (quoted or leased) and the others, newest first. */
    Object myOrderList(Request req) {
        User user = req.user();
        Map<String, Object> current = null;
        List<Object> history = new ArrayList<Object>();
        for (Order o : ordersOf(user)) {
            if (current == null && (o.status == QUOTED || o.status == LEASED)) {
                String refusal = o.renewRefusal();
                current = Json.obj("orderID", o.orderID, "status", o.status, "mobilType", o.mobilType(),
                        "recoveryPrice", Json.money(o.price()), "rent", Json.money(o.rent()),
                        "deposit", Json.money(o.deposit()),
                        "endtime", (o.status == QUOTED ? o.quoteUntil : o.endtime) / 1000,
                        "renewCount", String.valueOf(o.renewals), "overdueLiquidation", Json.money(o.overdueRent()),
                        "totalPay", Json.money(o.rentPaid), "canRenew", refusal == null ? "1" : "0",
                        "canRepurchase", o.status == LEASED ? "1" : "0",
                        "isOverdue", o.overdueDays() > 0 ? "1" : "0", "renewNotice", refusal == null ? "" : refusal);
            } else {
                history.add(Json.obj("orderID", o.orderID, "title", o.mobilType(), "amount", Json.money(o.price()),
                        "status_name", STATUS_NAMES[o.status], "status_name_color", STATUS_COLORS[o.status],
                        "renewCount", String.valueOf(o.renewals)));
            }
        }
        return Json.obj("currentOrder", current, "historyOrder", history.isEmpty() ? null : history);
    }

    /** orderDetail(token, orderID): OrderDetailsEntity data, with the order's agreements. */
    Object orderDetail(Request req) {
        Order o = order(req, req.user());
        List<Object> agreements = Json.list(Json.obj("name", "回收合同", "url", req.link(contractPath(o))));
        if (o.leaseConfirmed) {
            agreements.add(Json.obj("name", "租赁协议", "url", req.link("recycle/agreement/lease.html")));
        }
        return Json.obj("orderNo", contractNo(o), "status", String.valueOf(o.status),
                "statusName", STATUS_NAMES[o.status], "mobilType", o.mobilType(),
                "recoveryPrice", Json.money(o.price()), "deposit", Json.money(o.deposit()),
                "rent", Json.money(o.rent()), "totalPay", Json.money(o.rentPaid),
                "isOrderCut", o.repaid.signum() > 0 ? "1" : "0", "totalCutPrice", Json.money(o.repaid),
                "is_overdue", o.overdueDays() > 0 ? "1" : "0", "overdueDays", String.valueOf(o.overdueDays()),
                "overdueLiquidation", Json.money(o.overdueRent()), "overdueInterest", Json.money(o.overdueInterest()),
                "crdate", o.crdate, "arrivedTime", o.arrivedTime.isEmpty() ? "未到账" : o.arrivedTime,
                "endDate", o.status == LEASED ? date(o.endtime) : "", "days", String.valueOf(LEASE_DAYS),
                "renewCount", String.valueOf(o.renewals), "agreements", agreements);
    }

    // ------------------------------------------------------------------ sale and lease

    private Order quoted(Request req, User user) {
        Order o = order(req, user);
        if (o.status == EXPIRED) {
            throw new Refusal(WRONG_STATE, "报价已过期，请重新评估");
        } else if (o.status != QUOTED) {
            throw new Refusal(WRONG_STATE, "该订单" + STATUS_NAMES[o.status] + "，请勿重复操作");
        }
        return o;
    }

    /** confirmOrderInfo(token, orderID): the offer of a quote and its agreements. */
    Object confirmOrderInfo(Request req) {
        Order o = quoted(req, req.user());
        return Json.obj("orderID", o.orderID, "mobilType", o.mobilType(), "memorySize", o.memorySize,
                "recoveryPrice", o.recoveryPrice, "leaseDescription", leaseDescription(o),
                "agreements", Json.list(Json.obj("name", "回收协议", "url", req.link("recycle/agreement/sell.html")),
                        Json.obj("name", "租赁协议", "url", req.link("recycle/agreement/lease.html"))));
    }

    /** confirmOrder(orderID, token): the user sells with lease-back; returns the lease terms. */
    Object confirmOrder(Request req) {
        Order o = quoted(req, req.user());
        o.leaseConfirmed = true;
        return Json.obj("mobilType", o.mobilType(), "repurchasePrice", Json.money(o.price()) + "元",
                "days", LEASE_DAYS + "天", "renewCount", "1", "rent", Json.money(o.rent()) + "元",
                "deposit", Json.money(o.deposit()) + "元",
                "totalFee", Json.money(o.price().subtract(o.rent()).subtract(o.deposit())) + "元",
                "defaultNotice", "租期届满前请续租或回购。逾期将按日收取逾期租金（每日租金×逾期天数）和逾期利息（回收价的0.5%/天），"
                        + "并记为违约。");
    }

    /**
     * rentMobil(orderID, bank_id, trans_password, token): pays the recovery price less the first
     * rent and the deposit to the card and starts the lease; 506 when the order can't be leased.
     */
    Object rentMobil(Request req) {
        User user = req.user();
        Order o = order(req, user);
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        AuthRoutes.BankCard card = card(req, user);
        if (o.status != QUOTED || !o.leaseConfirmed) {
            throw new Refusal(RENT_FAILED, o.status == EXPIRED ? "报价已过期，请重新评估" : "订单当前状态不能回收");
        }
        BigDecimal paid = o.price().subtract(o.rent()).subtract(o.deposit());
        o.status = LEASED;
        o.leaseStart = System.currentTimeMillis();
        o.endtime = o.leaseStart + LEASE_DAYS * DAY;
        o.bankId = card.id;
        o.arrivedTime = Store.now();
        o.rentPaid = o.rent();
        publishContract(o);
        return Reply.ok("回收款" + Json.money(paid) + "元已转入" + cardName(card) + "，租期至" + date(o.endtime),
                Json.obj("orderID", o.orderID, "totalFee", Json.money(paid), "endtime", date(o.endtime)));
    }

    /** uploadInvoice(token, orderID, image): an outright sale; the order waits for the phone. */
    Object uploadInvoice(Request req) {
        User user = req.user();
        Order o = quoted(req, user);
        Request.Upload image = requireImage(req, "请选择发票照片");
        o.invoice = "upload/invoice/" + o.orderID + extension(image);
        backend.page(o.invoice, Backend.contentTypeOf(o.invoice), image.bytes);
        o.leaseConfirmed = false;
        o.status = SOLD;
        return Reply.ok("发票上传成功，请将手机寄回，验机通过后回收款" + o.recoveryPrice + "元将打入您的银行卡", null);
    }

    // ------------------------------------------------------------------ renewal and buy-back

    private Order leased(Request req, User user) {
        Order o = order(req, user);
        if (o.status != LEASED) {
            throw new Refusal(WRONG_STATE, "该订单不在租赁中");
        }
        return o;
    }

    /** renewPhone(token, orderID): the quote for one more period. */
    Object renewPhone(Request req) {
        Order o = leased(req, req.user());
        return Json.obj("lastRent", Json.money(o.rent()),
                "overdueLiquidation", o.overdueDays() > 0 ? Json.money(o.overdueRent()) : "",
                "overdueInterest", Json.money(o.overdueInterest()), "days", String.valueOf(LEASE_DAYS),
                "endDate", date(o.renewedEnd()), "renewCount", String.valueOf(o.renewals + 2),
                "rent", Json.money(o.rent()));
    }

    /** renewConfirm(token, trans_password, orderID, bank_id): pays the period and any overdue costs. */
    Object renewConfirm(Request req) {
        User user = req.user();
        Order o = order(req, user);
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        AuthRoutes.BankCard card = card(req, user);
        String refusal = o.renewRefusal();
        if (refusal != null) {
            throw new Refusal(RENEW_FAILED, refusal);
        }
        BigDecimal paid = o.rent().add(o.overdueRent()).add(o.overdueInterest());
        o.endtime = o.renewedEnd();
        o.renewals++;
        o.rentPaid = o.rentPaid.add(paid);
        return Reply.ok("已从" + cardName(card) + "支付" + Json.money(paid) + "元，租期至" + date(o.endtime), null);
    }

    /** repurchasePhone(orderID, token): the buy-back bill; a part when it is over the pay limit. */
    Object repurchasePhone(Request req) {
        Order o = leased(req, req.user());
        BigDecimal due = o.buyBackDue();
        BigDecimal pay = due.min(PAY_LIMIT);
        boolean cut = o.repaid.signum() > 0 || due.compareTo(PAY_LIMIT) > 0;
        return Json.obj("mobilType", o.mobilType(), "status", String.valueOf(o.status),
                "recoveryPrice", Json.money(o.price()) + "元", "repurchasePrice", Json.money(o.price()) + "元",
                "days", (System.currentTimeMillis() - o.leaseStart) / DAY + 1 + "天",
                "rent", Json.money(o.rent()) + "元", "deposit", Json.money(o.deposit()) + "元",
                "overdueLiquidation", Json.money(o.overdueRent()) + "元",
                "overdueInterest", Json.money(o.overdueInterest()) + "元", "totalPay", Json.money(pay) + "元",
                "is_overdue", o.overdueDays() > 0 ? "1" : "0", "isCutOrder", cut ? "1" : "0",
                "cutSurplusPrice", Json.money(due.subtract(pay)) + "元");
    }

    /** repurchaseConfirm(token, trans_password, orderID, bank_id): pays the bill; the last part closes the lease. */
    Object repurchaseConfirm(Request req) {
        User user = req.user();
        Order o = order(req, user);
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        AuthRoutes.BankCard card = card(req, user);
        if (o.status != LEASED) {
            throw new Refusal(REPURCHASE_FAILED, "该订单" + STATUS_NAMES[o.status] + "，不能回购");
        }
        BigDecimal due = o.buyBackDue();
        BigDecimal pay = due.min(PAY_LIMIT);
        o.repaid = o.repaid.add(pay);
        if (pay.compareTo(due) < 0) {
            return Reply.ok("已从" + cardName(card) + "还款" + Json.money(pay) + "元，剩余" + Json.money(due.subtract(pay))
                    + "元", null);
        }
        o.status = BOUGHT_BACK;
        return Reply.ok("已从" + cardName(card) + "支付" + Json.money(pay) + "元，回购完成，手机归您所有", null);
    }

    // ------------------------------------------------------------------ helpers

    private static AuthRoutes.BankCard card(Request req, User user) {
        String id = req.param("bank_id");
        if (id == null || id.trim().isEmpty()) {
            throw new Refusal(Refusal.BAD_REQUEST, "请选择银行卡");
        }
        return AuthRoutes.card(user, id.trim());
    }

    private static String cardName(AuthRoutes.BankCard card) {
        return card.bankName + "(尾号" + card.end() + ")";
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String contractNo(Order o) {
        return "HS" + o.crdate.substring(0, 10).replace("-", "") + o.orderID;
    }

    private static String contractPath(Order o) {
        return "recycle/contract/" + o.orderID + ".pdf";
    }

    /** Serves the order's contract as a one-page PDF (ASCII text). */
    private void publishContract(Order o) {
        List<String> lines = new ArrayList<String>(Arrays.asList("XYHS Phone Recycling Contract",
                "Contract No: " + contractNo(o), "Phone: " + o.brand + " " + o.model + " " + o.memorySize,
                "Recovery price: " + Json.money(o.price()) + " CNY", "Date: " + o.crdate));
        if (o.status == LEASED) {
            lines.add("Lease: " + LEASE_DAYS + " days per period, rent " + Json.money(o.rent()) + " CNY, deposit "
                    + Json.money(o.deposit()) + " CNY, paid until " + date(o.endtime));
        }
        backend.pdf(contractPath(o), lines.toArray(new String[0]));
    }
}
