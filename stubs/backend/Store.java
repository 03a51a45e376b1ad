// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state, in memory: users by mobile and by token, and the SMS codes sent. Backend runs
 * every route while holding this object's lock, and the public methods here are synchronized
 * on it too, so a test can read the store while the server runs.
 */
public class Store {

    /** How long an SMS code stays valid. */
    public static final long CODE_TTL_MILLIS = 10 * 60 * 1000L;

    /** One text message sent to a user. */
    public static class Sms {
        public final String mobile;
        /** One of the Api.VERIFICATION values. */
        public final String type;
        public final String code;
        /** The text as the user would read it. */
        public final String text;
        public final long sentAt;
        /** Set once the code has been used. */
        public boolean used;

        Sms(String mobile, String type, String code, String text, long sentAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.text = text;
            this.sentAt = sentAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, Sms> codes = new HashMap<String, Sms>();
    private final List<Sms> smsLog = new ArrayList<Sms>();
    private int nextUserId = 10001;

    // ------------------------------------------------------------------ users

    public synchronized User userByMobile(String mobile) {
        return mobile == null ? null : usersByMobile.get(mobile);
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** The user owning the token; refuses with 1008 when the token is missing or unknown. */
    public synchronized User requireUser(String token) {
        User user = userByToken(token == null ? null : token.trim());
        if (user == null) {
            throw new Refusal(Refusal.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(usersByMobile.values());
    }

    /** Creates a user; the caller checks first that the mobile is free. */
    public synchronized User addUser(String mobile, String password) {
        if (usersByMobile.containsKey(mobile)) {
            throw new IllegalStateException("mobile taken: " + mobile);
        }
        User user = new User(String.valueOf(nextUserId++), mobile, password, now());
        usersByMobile.put(mobile, user);
        return user;
    }

    /** Starts a new session for the user: a fresh token, the old one stops working. */
    public synchronized String newToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
        return user.token;
    }

    // ------------------------------------------------------------------ SMS codes

    /**
     * Sends a new random 6-digit code of the given type to the mobile: logs the text message and
     * keeps it. The new code replaces any earlier one of the same (mobile, type).
     */
    public synchronized Sms sendCode(String mobile, String type, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        String text = "【XYHS】您的验证码是" + code + "，用于" + purpose + "，"
                + (CODE_TTL_MILLIS / 60000) + "分钟内有效。";
        Sms sms = new Sms(mobile, type, code, text, System.currentTimeMillis());
        codes.put(mobile + "|" + type, sms);
        smsLog.add(sms);
        // Nothing reaches a phone here: the code is only kept, added to the log and printed to
        // standard output, where a test or a developer can read it.
        System.out.println("[sms] to " + mobile + " : your code is " + code + " (" + type + ") | "
                + text);
        return sms;
    }

    /**
     * Uses a code: true when it matches a valid, unused code sent to the mobile under one of the
     * types; that code is then spent.
     */
    public synchronized boolean useCode(String mobile, String code, String... types) {
        if (mobile == null || code == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (String type : types) {
            Sms sms = codes.get(mobile + "|" + type);
            if (sms != null && !sms.used && now - sms.sentAt <= CODE_TTL_MILLIS
                    && sms.code.equals(code.trim())) {
                sms.used = true;
                codes.remove(mobile + "|" + type);
                return true;
            }
        }
        return false;
    }

    /** The last text sent to the mobile, or null. */
    public synchronized Sms lastSms(String mobile) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).mobile.equals(mobile)) {
                return smsLog.get(i);
            }
        }
        return null;
    }

    /** The last text of a type sent to the mobile, or null. */
    public synchronized Sms lastSms(String mobile, String type) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            Sms sms = smsLog.get(i);
            if (sms.mobile.equals(mobile) && sms.type.equals(type)) {
                return sms;
            }
        }
        return null;
    }

    /** Every text sent, oldest first. */
    public synchronized List<Sms> smsLog() {
        return new ArrayList<Sms>(smsLog);
    }

    // ------------------------------------------------------------------ helpers

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
