// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loans, fees, repayment, instalments and coupons, from the user's state.
 * <p>
 * Fees are percents of the principal, charged once: interest is repaid with the principal, the
 * four service fees (less a coupon) are kept from the payout. A loan runs User.BORROW_DAYS days
 * from its confirmation; after its end date it is overdue and owes a one-off penalty plus a daily
 * overdue interest. Repaying part of a loan puts the rest into a new instalment loan (type "1")
 * with its own fees. The available amount is the credit line less the principal still owed.
 */
public class LoanRoutes implements Area {

    /** Loan rates (%): interest, quick trial, collection channel, platform, account management. */
    public static final BigDecimal INTEREST_RATE = new BigDecimal("1.00");
    public static final BigDecimal QUICK_TRIAL_RATE = new BigDecimal("3.00");
    public static final BigDecimal CHANNEL_RATE = new BigDecimal("1.00");
    public static final BigDecimal PLATFORM_RATE = new BigDecimal("5.00");
    public static final BigDecimal USER_MANAGEMENT_RATE = new BigDecimal("2.00");
    /** Overdue: one-off penalty (%) and interest per day (%). */
    public static final BigDecimal OVERDUE_LIQUIDATION_RATE = new BigDecimal("5.00");
    public static final BigDecimal OVERDUE_INTEREST_RATE = new BigDecimal("0.50");
    /** Instalments (% of the part carried over): management, handling fee and interest. */
    public static final BigDecimal STAGING_MANAGEMENT_RATE = new BigDecimal("2.00");
    public static final BigDecimal INSTALLMENT_RATE = new BigDecimal("3.00");
    public static final BigDecimal STAGING_INTEREST_RATE = new BigDecimal("1.00");
    /** The least part repaid now: MIX_PERCENT % of what is due and not under MIX_AMOUNT. */
    public static final BigDecimal MIX_PERCENT = new BigDecimal("20");
    public static final BigDecimal MIX_AMOUNT = new BigDecimal("100.00");
    /** A new user's coupon, and the one earned by repaying on time: discount, fee limit, days. */
    public static final BigDecimal WELCOME_DISCOUNT = new BigDecimal("20.00");
    public static final BigDecimal REWARD_DISCOUNT = new BigDecimal("10.00");
    public static final BigDecimal COUPON_LIMIT = new BigDecimal("50.00");
    public static final int COUPON_DAYS = 30;
    public static final int PAGE_SIZE = 10;

    /** The user can't borrow (blacklisted, or a loan is overdue): the client goes home. */
    public static final int CANNOT_BORROW = 210;
    /** Verification not finished or the operator authorisation expired: the client goes home. */
    public static final int NOT_VERIFIED = 3003;
    /** An amount outside the limits. */
    public static final int BAD_AMOUNT = 3201;
    /** A coupon that is used, expired, someone else's or above the fees. */
    public static final int COUPON_UNUSABLE = 3202;
    /** No such application, or not in a state for this. */
    public static final int NO_LOAN = 3203;

    private static final String[] STATUS_NAMES = {"待提交", "待还款", "已还款", "逾期已还", "已逾期", "已分期"};

    /** One coupon of a user. */
    public static class Coupon {
        public final String id;
        public final String title;
        public final BigDecimal discount;
        public LocalDate start;
        public LocalDate end;
        public boolean used;

        Coupon(String id, String title, BigDecimal discount, LocalDate start) {
            this.id = id;
            this.title = title;
            this.discount = discount;
            this.start = start;
            this.end = start.plusDays(COUPON_DAYS);
        }

        boolean usable() {
            LocalDate today = LocalDate.now();
            return !used && !today.isBefore(start) && !today.isAfter(end);
        }

        /** 0 usable, 1 used, 2 expired: Api.coupon's type. */
        int type() {
            return used ? 1 : LocalDate.now().isAfter(end) ? 2 : 0;
        }

        Map<String, Object> json() {
            int type = type();
            return Json.obj("id", id, "title", title, "discount", Json.money(discount),
                    "limit", "综合费用满" + COUPON_LIMIT.intValue() + "元可用", "is_limit", "1",
                    "start_time", start.toString(), "end_time", end.toString(),
                    "status", type == 2 ? "0" : type == 0 ? "1" : "2",
                    "status_name", type == 2 ? "已过期" : type == 0 ? "可使用" : "已使用");
        }
    }

    /** One application: a draft until confirmed, then a loan until repaid. */
    public static class Loan {
        public final String id;
        public final User user;
        /** "0" a loan, "1" the instalment loan a part repayment leaves. */
        public final String type;
        public BigDecimal amount;
        public Coupon coupon;
        /** 0 draft, 1 owed, 2 closed. */
        public int borrowStatus;
        /** Closed as "2" repaid, "3" repaid late or "5" put into instalments. */
        public String closedStatus;
        public String crdate = Store.now();
        public String arrivedTime = "";
        public String contractId = "";
        public String bankId;
        public LocalDate endDate;
        /** Instalment loans: interest and the fees paid when it was made. */
        BigDecimal stagingInterest = BigDecimal.ZERO;
        BigDecimal stagingManagement = BigDecimal.ZERO;
        BigDecimal installmentFee = BigDecimal.ZERO;

        Loan(String id, User user, String type) {
            this.id = id;
            this.user = user;
            this.type = type;
        }

        /** Days past the end date while owed, else 0. */
        public long overDays() {
            return borrowStatus == 1 ? Math.max(0, ChronoUnit.DAYS.between(endDate, LocalDate.now())) : 0;
        }

        /** "0" draft, "1" owed, "4" overdue, or the closing status. */
        public String status() {
            return borrowStatus == 0 ? "0" : borrowStatus == 2 ? closedStatus : overDays() > 0 ? "4" : "1";
        }

        BigDecimal interest() {
            return type.equals("1") ? stagingInterest : pct(amount, INTEREST_RATE);
        }

        /** The four service fees (instalment loans: the two paid when it was made). */
        BigDecimal serviceFees() {
            return type.equals("1") ? stagingManagement.add(installmentFee)
                    : pct(amount, QUICK_TRIAL_RATE).add(pct(amount, CHANNEL_RATE))
                    .add(pct(amount, PLATFORM_RATE)).add(pct(amount, USER_MANAGEMENT_RATE));
        }

        BigDecimal couponFee() {
            return coupon == null ? BigDecimal.ZERO : coupon.discount.min(serviceFees());
        }

        BigDecimal liquidation() {
            return overDays() > 0 ? pct(amount, OVERDUE_LIQUIDATION_RATE) : BigDecimal.ZERO;
        }

        BigDecimal overdueInterest() {
            return pct(amount, OVERDUE_INTEREST_RATE).multiply(BigDecimal.valueOf(overDays()));
        }

        /** What repaying it in full costs now. */
        public BigDecimal due() {
            return amount.add(interest()).add(liquidation()).add(overdueInterest());
        }
    }

    private Backend backend;
    private int nextId = 1001;
    private final Map<String, Loan> loans = new HashMap<String, Loan>();
    private final Map<User, List<Loan>> loansByUser = new HashMap<User, List<Loan>>();
    private final Map<User, List<Coupon>> coupons = new HashMap<User, List<Coupon>>();


    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.route("getamount", this::getamount);
        backend.route("calculate", this::calculate);
        backend.route("calculateresult", this::calculateresult);
        backend.route("add", this::add);
        backend.route("lateremind", this::lateremind);
        backend.route("confirm", this::confirm);
        backend.route("loanagreement", this::loanagreement);
        backend.route("borrow", this::borrow);
        backend.route("gettotalWait", this::gettotalWait);
        backend.route("borrowinfo", this::borrowinfo);
        backend.route("repayment", this::repayment);
        backend.route("normalRepayment", this::normalRepayment);
        backend.route("repaymentCalculate", this::repaymentCalculate);
        backend.route("stagingCalculation", this::stagingCalculation);
        backend.route("staging", this::staging);
        backend.route("coupon", this::coupon);
        backend.htmlPage("agreement/loan.html", "借款协议", "借款人通过本平台申请借款，出借人审核通过后将借款"
                + "发放至借款人绑定的银行卡。借款人应于到期日前足额还款，逾期将按约定收取违约金及逾期利息。");
        backend.htmlPage("agreement/consult.html", "咨询服务协议", "平台为借款人提供信息咨询、信用评估及"
                + "账户管理等服务，相关服务费用在放款时一次性收取。");
        backend.pdf("contract/consult.pdf", "XYHS Consulting Service Agreement", "",
                "The platform provides consulting, credit assessment and account services.",
                "Service fees are charged once, when the loan is paid out.");
    }

    // ------------------------------------------------------------------ applying

    /** getamount(token): the least and most the user can borrow now. */
    Object getamount(Request req) {
        User user = req.user();
        sync(user);
        return Json.obj("avilable_amount", Json.money(user.availableAmount),
                "borrow_min_amount", Json.money(User.MIN_BORROW),
                "amount", Json.money(user.creditLimit),
                "repayment_min_amount", Json.money(MIX_AMOUNT));
    }

    /** calculate(token): the loan rates (%), for the calculator. */
    Object calculate(Request req) {
        req.user();
        return Json.obj("loan_inerest_rate", INTEREST_RATE.toPlainString(),
                "quick_trial_fee", QUICK_TRIAL_RATE.toPlainString(),
                "collection_of_channel_fee", CHANNEL_RATE.toPlainString(),
                "platform_management_fee", PLATFORM_RATE.toPlainString(),
                "user_management_fee", USER_MANAGEMENT_RATE.toPlainString());
    }

    /** calculateresult(money, coupon_id, token): the fees of borrowing that much. */
    Object calculateresult(Request req) {
        User user = req.user();
        Loan loan = new Loan("", user, "0");
        loan.amount = amount(req, "money");
        loan.coupon = coupon(user, req.param("coupon_id"), loan);
        BigDecimal fees = loan.serviceFees().subtract(loan.couponFee());
        return Json.obj("loan_inerest_rate", Json.money(loan.interest()),
                "quick_trial_fee", Json.money(pct(loan.amount, QUICK_TRIAL_RATE)),
                "collection_of_channel_fee", Json.money(pct(loan.amount, CHANNEL_RATE)),
                "platform_management_fee", Json.money(pct(loan.amount, PLATFORM_RATE)),
                "user_management_fee", Json.money(pct(loan.amount, USER_MANAGEMENT_RATE)),
                "coupon_fee", Json.money(loan.couponFee()),
                "comprehensive_fee", Json.money(fees),
                "amount", Json.money(loan.amount),
                "total_fee", Json.money(loan.amount.subtract(fees)),
                "return_fee", Json.money(loan.due()));
    }

    /**
     * add(money, coupon_id, pocket_id, token): saves the application as a draft, the given one or
     * the user's open draft, and returns its pocket_id.
     */
    Object add(Request req) {
        User user = req.user();
        if (user.authStep < AuthRoutes.DONE) {
            throw new Refusal(NOT_VERIFIED, "请先完成认证再借款");
        }
        if (AuthRoutes.mobileAuthExpired(user)) {
            throw new Refusal(NOT_VERIFIED, "运营商授权已过期，请重新授权");
        }
        if (user.blacklisted) {
            throw new Refusal(CANNOT_BORROW, "您暂时无法借款");
        }
        Loan draft = null;
        for (Loan loan : loansOf(user)) {
            if (loan.status().equals("4")) {
                throw new Refusal(CANNOT_BORROW, "您有逾期未还的借款，请先还款");
            }
            if (loan.borrowStatus == 0 && (loan.id.equals(req.param("pocket_id")) || draft == null)) {
                draft = loan;
            }
        }
        BigDecimal amount = amount(req, "money");
        checkLimits(user, amount);
        if (draft == null) {
            draft = new Loan(String.valueOf(nextId++), user, "0");
            loans.put(draft.id, draft);
            loansOf(user).add(0, draft);
        }
        draft.amount = amount;
        draft.coupon = coupon(user, req.param("coupon_id"), draft);
        draft.crdate = Store.now();
        sync(user);
        return Json.obj("pocket_id", draft.id);
    }

    /** lateremind(token): the overdue terms shown before confirming. */
    Object lateremind(Request req) {
        req.user();
        return Json.obj("title", "逾期提醒", "content", "请于到期日前按时足额还款。逾期将一次性收取借款本金"
                + OVERDUE_LIQUIDATION_RATE.stripTrailingZeros().toPlainString() + "%的违约金，并按每日"
                + OVERDUE_INTEREST_RATE.stripTrailingZeros().toPlainString()
                + "%加收逾期利息；逾期期间不能再次借款。");
    }

    /**
     * confirm(bank_id, trans_password, pocket_id, token): signs the draft and pays it out to the
     * card: the loan is owed from now, the coupon is spent, the contract is issued.
     */
    Object confirm(Request req) {
        User user = req.user();
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        Loan loan = ownLoan(user, req.param("pocket_id"), 0);
        AuthRoutes.BankCard card = AuthRoutes.card(user, req.param("bank_id"));
        checkLimits(user, loan.amount);
        if (loan.coupon != null && !loan.coupon.usable()) {
            throw new Refusal(COUPON_UNUSABLE, "优惠券已失效，请重新选择");
        }
        if (loan.coupon != null) {
            loan.coupon.used = true;
        }
        payOut(loan, card);
        sync(user);
        return Reply.ok("借款成功", Json.obj("pocket_id", loan.id, "bank_name", card.bankName,
                "bank_end", card.end(),
                "total_fee", Json.money(loan.amount.subtract(loan.serviceFees()).add(loan.couponFee()))));
    }

    /** loanagreement(): the loan contract's and the consulting agreement's pages. */
    Object loanagreement(Request req) {
        return Json.obj("title", "借款协议", "link", req.link("agreement/loan.html"),
                "consult", "咨询服务协议", "consult_link", req.link("agreement/consult.html"));
    }

    // ------------------------------------------------------------------ records

    /** borrow(page, token, type): the user's applications, newest first; type "1" owed, "4" overdue. */
    Object borrow(Request req) {
        User user = req.user();
        String type = req.param("type", null);
        List<Object> rows = new ArrayList<Object>();
        for (Loan loan : loansOf(user)) {
            String status = loan.status();
            if (type == null || type.equals(status)) {
                rows.add(Json.obj("id", loan.id, "title", loan.crdate,
                        "amount", Json.money(loan.borrowStatus == 1 ? loan.due() : loan.amount),
                        "loan_amount", Json.money(loan.amount), "status", status,
                        "status_name", STATUS_NAMES[Integer.parseInt(status)],
                        "borrow_status", String.valueOf(loan.borrowStatus), "repayment_setting", "1",
                        "action_label", status.equals("0") ? "继续借款" : "去还款",
                        "action_url", "", "remark", loan.type.equals("1") ? "分期借款" : ""));
            }
        }
        return page(rows, req.intParam("page", 1));
    }

    /** gettotalWait(token): what the user owes in all, and how many loans are owed or overdue. */
    Object gettotalWait(Request req) {
        User user = req.user();
        BigDecimal total = BigDecimal.ZERO;
        int owed = 0;
        int overdue = 0;
        for (Loan loan : loansOf(user)) {
            if (loan.borrowStatus == 1) {
                total = total.add(loan.due());
                if (loan.overDays() > 0) {
                    overdue++;
                } else {
                    owed++;
                }
            }
        }
        return Json.obj("wait_amount", Json.money(total), "wait_amount_label", "待还总额",
                "wait_quantity", String.valueOf(owed), "wait_quantity_label", "待还款笔数",
                "overdue_quantity", String.valueOf(overdue), "overdue_quantity_label", "逾期笔数");
    }

    /** borrowinfo(id): one application's details (no token: the id names it). */
    Object borrowinfo(Request req) {
        Loan loan = loans.get(req.require("id"));
        if (loan == null) {
            throw new Refusal(NO_LOAN, "借款不存在");
        }
        BigDecimal amount = loan.amount;
        String status = loan.status();
        return Json.obj("id", loan.id, "user_id", loan.user.id, "type", loan.type,
                "status", status, "status_value", STATUS_NAMES[Integer.parseInt(status)],
                "borrow_status", String.valueOf(loan.borrowStatus), "contract_id", loan.contractId,
                "day", String.valueOf(User.BORROW_DAYS), "loan_amount", Json.money(amount),
                "crdate", loan.crdate, "arrived_time", loan.arrivedTime,
                "loan_end_time", loan.endDate == null ? "" : loan.endDate.toString(),
                "quick_trial_fee", Json.money(pct(amount, QUICK_TRIAL_RATE)),
                "collection_of_channel_fee", Json.money(pct(amount, CHANNEL_RATE)),
                "platform_management_fee", Json.money(pct(amount, PLATFORM_RATE)),
                "user_management_fee", Json.money(pct(amount, USER_MANAGEMENT_RATE)),
                "staging_management_fee", Json.money(loan.stagingManagement),
                "installment_fee", Json.money(loan.installmentFee),
                "interest_in_installments", Json.money(loan.stagingInterest),
                "interest", Json.money(loan.interest()), "coupon", Json.money(loan.couponFee()),
                "get_loan_amount", Json.money(amount.subtract(loan.serviceFees()).add(loan.couponFee())),
                "should_paid_amount", Json.money(loan.due()),
                "overdue_liquidation", Json.money(loan.liquidation()),
                "overdue_interest", Json.money(loan.overdueInterest()),
                "overDay", String.valueOf(loan.overDays()),
                "pdf_borrow", req.link(loan.borrowStatus == 0 ? "agreement/loan.html" : "contract/" + loan.id + ".pdf"),
                "pdf_consult", req.link("contract/consult.pdf"));
    }

    // ------------------------------------------------------------------ repaying

    /** repayment(pocket_id, token): what is due, the card the loan was paid to, the terms. */
    Object repayment(Request req) {
        User user = req.user();
        Loan loan = ownLoan(user, req.param("pocket_id"), 1);
        AuthRoutes.BankCard card = null;
        for (AuthRoutes.BankCard c : user.bankCards) {
            if (card == null || c.id.equals(loan.bankId)) {
                card = c;
            }
        }
        BigDecimal due = loan.due();
        return Json.obj("amount", Json.money(due), "total_fee", Json.money(due),
                "return_fee", Json.money(due), "min_amount", Json.money(leastPart(due)),
                "comprehensive_fee", Json.money(loan.serviceFees().subtract(loan.couponFee())),
                "mix_amount", Json.money(MIX_AMOUNT), "mix_percent", MIX_PERCENT.toPlainString(),
                "overdue_liquidation", OVERDUE_LIQUIDATION_RATE.toPlainString(),
                "overdue_inerest_rate", OVERDUE_INTEREST_RATE.toPlainString(),
                "installment_fee", INSTALLMENT_RATE.toPlainString(),
                "staging_management_fee", STAGING_MANAGEMENT_RATE.toPlainString(),
                "staging_loan_inerest_rate", STAGING_INTEREST_RATE.toPlainString(),
                "staging_overdue_liquidation", OVERDUE_LIQUIDATION_RATE.toPlainString(),
                "staging_overdue_inerest_rate", OVERDUE_INTEREST_RATE.toPlainString(),
                "bank_number", card == null ? "" : "**** **** **** " + card.end(),
                "bank_id", card == null ? null : card.id,
                "bank_name", card == null ? null : card.bankName,
                "bank_number_end", card == null ? null : card.end(),
                "bank_image", card == null ? null : req.link("bank/" + card.bankId + ".png"));
    }

    /**
     * normalRepayment(pocket_id, bank_id, trans_password, token): repays the loan in full from
     * the card; repaying on time earns a coupon.
     */
    Object normalRepayment(Request req) {
        User user = req.user();
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        Loan loan = ownLoan(user, req.param("pocket_id"), 1);
        AuthRoutes.card(user, req.param("bank_id"));
        BigDecimal due = loan.due();
        boolean late = loan.overDays() > 0;
        loan.borrowStatus = 2;
        loan.closedStatus = late ? "3" : "2";
        Coupon reward = null;
        if (!late) {
            reward = new Coupon(String.valueOf(nextId++), "按时还款奖励券", REWARD_DISCOUNT, LocalDate.now());
            couponsOf(user).add(reward);
        }
        sync(user);
        return Reply.ok("还款成功", Json.obj("add_mount", Json.money(due),
                "avilable_amount", Json.money(user.availableAmount), "next_date", "",
                "coupon", reward == null ? null : reward.json()));
    }

    /** repaymentCalculate(token): the instalment rates (%), for the calculator. */
    Object repaymentCalculate(Request req) {
        req.user();
        return Json.obj("staging_loan_inerest_rate", STAGING_INTEREST_RATE.toPlainString(),
                "staging_management_fee", STAGING_MANAGEMENT_RATE.toPlainString(),
                "installment_fee", INSTALLMENT_RATE.toPlainString(),
                "staging_overdue_liquidation", OVERDUE_LIQUIDATION_RATE.toPlainString(),
                "staging_overdue_inerest_rate", OVERDUE_INTEREST_RATE.toPlainString());
    }

    /** stagingCalculation(amount, pocket_id, token): the cost of repaying that much now. */
    Object stagingCalculation(Request req) {
        Loan loan = stageable(req);
        BigDecimal paid = partPaid(loan, amount(req, "amount"));
        BigDecimal rest = loan.due().subtract(paid);
        BigDecimal fees = pct(rest, STAGING_MANAGEMENT_RATE).add(pct(rest, INSTALLMENT_RATE));
        return Json.obj("staging_management_fee", Json.money(pct(rest, STAGING_MANAGEMENT_RATE)),
                "installment_fee", Json.money(pct(rest, INSTALLMENT_RATE)),
                "staging_loan_inerest_rate", Json.money(loan.interest()),
                "staging_overdue_liquidation", OVERDUE_LIQUIDATION_RATE.toPlainString(),
                "staging_overdue_inerest_rate", OVERDUE_INTEREST_RATE.toPlainString(),
                "residue_rate", Json.money(pct(rest, STAGING_INTEREST_RATE)),
                "return_fee", Json.money(rest.add(pct(rest, STAGING_INTEREST_RATE))),
                "comprehensive_fee", Json.money(fees), "amount", Json.money(paid),
                "total_fee", Json.money(paid.add(fees)));
    }

    /**
     * staging(pocket_id, bank_id, money, trans_password, token): pays money and the instalment
     * fees now; the rest becomes an instalment loan due in User.BORROW_DAYS days.
     */
    Object staging(Request req) {
        User user = req.user();
        AccountRoutes.checkTransPassword(user, req.param("trans_password"));
        Loan loan = stageable(req);
        AuthRoutes.BankCard card = AuthRoutes.card(user, req.param("bank_id"));
        BigDecimal paid = partPaid(loan, amount(req, "money"));
        BigDecimal rest = loan.due().subtract(paid);
        Loan next = new Loan(String.valueOf(nextId++), user, "1");
        next.amount = rest;
        next.stagingManagement = pct(rest, STAGING_MANAGEMENT_RATE);
        next.installmentFee = pct(rest, INSTALLMENT_RATE);
        next.stagingInterest = pct(rest, STAGING_INTEREST_RATE);
        loan.borrowStatus = 2;
        loan.closedStatus = "5";
        loans.put(next.id, next);
        loansOf(user).add(0, next);
        payOut(next, card);
        sync(user);
        return Reply.ok("分期成功", Json.obj("add_mount", Json.money(paid.add(next.serviceFees())),
                "avilable_amount", Json.money(user.availableAmount),
                "next_date", next.endDate.toString(), "coupon", null));
    }

    // ------------------------------------------------------------------ coupons

    /** coupon(type, token, page): the user's coupons, 0 usable, 1 used, 2 expired. */
    Object coupon(Request req) {
        User user = req.user();
        int type = req.intParam("type", 0);
        List<Object> rows = new ArrayList<Object>();
        for (Coupon coupon : couponsOf(user)) {
            if (coupon.type() == type) {
                rows.add(coupon.json());
            }
        }
        return page(rows, req.intParam("page", 1));
    }

    /** The user's coupons, with a new user's welcome coupon from the day they registered. */
    public List<Coupon> couponsOf(User user) {
        List<Coupon> list = coupons.get(user);
        if (list == null) {
            list = new ArrayList<Coupon>();
            list.add(new Coupon(String.valueOf(nextId++), "新用户借款券", WELCOME_DISCOUNT,
                    LocalDate.parse(user.crdate.substring(0, 10))));
            coupons.put(user, list);
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    /** The user's applications, newest first. */
    public List<Loan> loansOf(User user) {
        List<Loan> list = loansByUser.get(user);
        if (list == null) {
            list = new ArrayList<Loan>();
            loansByUser.put(user, list);
        }
        return list;
    }

    /** Available amount = credit line less the principal owed; open = drafts and owed loans. */
    private void sync(User user) {
        BigDecimal owed = BigDecimal.ZERO;
        int open = 0;
        for (Loan loan : loansOf(user)) {
            if (loan.borrowStatus == 1) {
                owed = owed.add(loan.amount);
            }
            open += loan.borrowStatus < 2 ? 1 : 0;
        }
        user.availableAmount = user.creditLimit.subtract(owed).max(BigDecimal.ZERO);
        user.openBorrows = open;
    }

    /** Marks the loan paid out to the card from now and issues its contract. */
    private void payOut(Loan loan, AuthRoutes.BankCard card) {
        LocalDate today = LocalDate.now();
        loan.borrowStatus = 1;
        loan.bankId = card.id;
        loan.arrivedTime = Store.now();
        loan.endDate = today.plusDays(User.BORROW_DAYS);
        loan.contractId = "XY" + today.toString().replace("-", "") + loan.id;
        BigDecimal interest = loan.interest();
        backend.pdf("contract/" + loan.id + ".pdf",
                "XYHS Loan Contract", "Contract No: " + loan.contractId,
                "Borrower: " + loan.user.mobile, "Principal: " + Json.money(loan.amount) + " CNY",
                "Interest: " + Json.money(interest) + " CNY", "Term: " + User.BORROW_DAYS + " days",
                "Due date: " + loan.endDate, "Paid to card ending " + card.end());
    }

    private void checkLimits(User user, BigDecimal amount) {
        sync(user);
        if (user.availableAmount.compareTo(User.MIN_BORROW) < 0) {
            throw new Refusal(BAD_AMOUNT, "可借额度不足");
        }
        if (amount.compareTo(User.MIN_BORROW) < 0 || amount.compareTo(user.availableAmount) > 0) {
            throw new Refusal(BAD_AMOUNT, "借款金额需在" + User.MIN_BORROW.intValue() + "-"
                    + user.availableAmount.intValue() + "元之间");
        }
    }

    /** The user's coupon of that id for the loan (null for none); refuses one that can't apply. */
    private Coupon coupon(User user, String id, Loan loan) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Coupon coupon : couponsOf(user)) {
            if (coupon.id.equals(id) && coupon.usable()) {
                if (loan.serviceFees().compareTo(COUPON_LIMIT) < 0) {
                    throw new Refusal(COUPON_UNUSABLE, "综合费用满" + COUPON_LIMIT.intValue() + "元可用");
                }
                return coupon;
            }
        }
        throw new Refusal(COUPON_UNUSABLE, "优惠券不可用");
    }

    /** The user's application of that id in that borrow_status; refuses otherwise. */
    private Loan ownLoan(User user, String id, int borrowStatus) {
        Loan loan = id == null ? null : loans.get(id);
        if (loan == null || loan.user != user || loan.borrowStatus != borrowStatus) {
            throw new Refusal(NO_LOAN, borrowStatus == 0 ? "借款申请不存在或已提交" : "该借款无需还款");
        }
        return loan;
    }

    private Loan stageable(Request req) {
        Loan loan = ownLoan(req.user(), req.param("pocket_id"), 1);
        if (loan.overDays() > 0) {
            throw new Refusal(NO_LOAN, "逾期借款不支持分期还款");
        }
        return loan;
    }

    /** The part repaid now: at least the least part, less than what is due. */
    private static BigDecimal partPaid(Loan loan, BigDecimal paid) {
        BigDecimal least = leastPart(loan.due());
        if (paid.compareTo(least) < 0 || paid.compareTo(loan.due()) >= 0) {
            throw new Refusal(BAD_AMOUNT, "还款金额需不少于" + Json.money(least) + "元且小于应还金额");
        }
        return paid;
    }

    private static BigDecimal leastPart(BigDecimal due) {
        return pct(due, MIX_PERCENT).max(MIX_AMOUNT).min(due);
    }

    private static BigDecimal amount(Request req, String name) {
        try {
            BigDecimal amount = new BigDecimal(req.require(name));
            if (amount.signum() > 0) {
                return amount.setScale(2, RoundingMode.HALF_UP);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(BAD_AMOUNT, "请输入正确的金额");
    }

    static BigDecimal pct(BigDecimal amount, BigDecimal rate) {
        return amount.multiply(rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    private static List<Object> page(List<Object> rows, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= rows.size() ? Collections.emptyList()
                : new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }
}
