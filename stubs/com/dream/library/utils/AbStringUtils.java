// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import java.util.regex.Pattern;

/**
 * Input validators.
 */
public class AbStringUtils {

    /** Mainland China mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 6 to 16 letters and digits, with at least one of each. */
    private static final Pattern PASSWORD =
            Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");

    /** 17 digits and a check character (digit or X). */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private AbStringUtils() {
    }

    public static boolean isPhone(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isLegalNumberAndLetterPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /**
     * An 18-character resident ID number whose last character is the ISO 7064 MOD 11-2 check
     * character of the first 17 digits.
     */
    public static boolean isIdCard(String str) {
        if (str == null || !ID_CARD.matcher(str).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(str.charAt(17)) == ID_CHECK[sum % 11];
    }
}
