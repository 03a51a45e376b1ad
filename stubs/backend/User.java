// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A registered user, kept in {@link Store}. Areas add the fields they need.
 */
public class User {

    /** Credit line a new user starts with. */
    public static final BigDecimal START_CREDIT = new BigDecimal("3000.00");
    /** Smallest amount that can be borrowed. */
    public static final BigDecimal MIN_BORROW = new BigDecimal("500.00");
    /** Loan term in days. */
    public static final int BORROW_DAYS = 14;

    public final String id;
    /** The login name; also the SMS target and "username". */
    public final String mobile;
    public String password;
    public String nickname;
    /** Current session token; null when logged out. */
    public String token;
    /** Registration time, "yyyy-MM-dd HH:mm:ss". */
    public final String crdate;

    /** Verified ID card number and name; "" until the ID is verified. */
    public String card_ID = "";
    public String card_username = "";
    /** 6-digit transaction password; null until set. */
    public String transPassword;

    /** Next verification step (0-5, 5 = all done), as getUserAuthStatus reports it. */
    public int authStep;
    /** Whether the back of the ID card has been uploaded. */
    public boolean idBackUploaded;
    /** Emergency contacts: relation codes "1"-"6" and phones; null when not given. */
    public final String[] contactRelations = new String[3];
    public final String[] contactPhones = new String[3];
    /** Company (unit) details and mailbox; "" until given. */
    public String company_name = "";
    public String company_address = "";
    public String company_phone = "";
    public String email = "";
    /** Contacts counted in the uploaded mobile report (HomeEntity.mobile_report_contactNumCnt). */
    public int mobileReportContacts;
    /** When the mobile operator check last passed (ms); 0 = never (AuthRoutes.mobileAuthExpired). */
    public long mobileAuthTime;
    /** Bound bank cards, oldest first (AuthRoutes.card finds one by its record id). */
    public final List<AuthRoutes.BankCard> bankCards = new ArrayList<AuthRoutes.BankCard>();

    /** Credit line, and the part of it not currently borrowed. */
    public BigDecimal creditLimit = START_CREDIT;
    public BigDecimal availableAmount = START_CREDIT;
    /** Applications not yet closed (drafts, under review, repaying, overdue). */
    public int openBorrows;
    /** Blacklisted users can't borrow. */
    public boolean blacklisted;
    /** Unread messages. */
    public int unreadMessages;
    /** Messages sent to the user, oldest first (AccountRoutes.post adds them). */
    public final List<AccountRoutes.Message> messages = new ArrayList<AccountRoutes.Message>();

    public User(String id, String mobile, String password, String crdate) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.crdate = crdate;
        this.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
    }

    /** Whether all three emergency contacts are on file. */
    public boolean hasContacts() {
        for (int i = 0; i < 3; i++) {
            if (contactRelations[i] == null || contactPhones[i] == null) {
                return false;
            }
        }
        return true;
    }
}
