/*
 * Shared setup and helpers for the loan tests. borrower builds a verified user and binds a card
 * through the same backend routes the app uses. borrow and call drive routes directly and fail the
 * test on a non-zero code, while reply returns the code for tests that expect a refusal. The view
 * helpers read text, wait for text or list rows, find and press the password keypad, or walk the
 * view tree to click by label, and the waiting ones block through waitUntil until their condition
 * holds.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.AuthRoutes;
import backend.Reply;
import backend.User;

/**
 * Loan tests: a verified borrower with a transaction password and a bound card, loans made on
 * the stand-in, and the password keypad pressed as a user would.
 */
public abstract class LoanTestCase extends AppTestCase {

    /**
     * borrower sets this as the transaction password, and borrow, the repayment calls and the
     * keypad presses all type it.
     */
    protected static final String PASSWORD = "135790";

    /** A signed-in user who finished verification, has a transaction password and one card. */
    protected static User borrower(String mobile) {
        User user = signedIn(mobile);
        // DONE passes the verification check that LoanRulesTest expects to stop an unverified
        // user.
        user.authStep = AuthRoutes.DONE;
        user.card_ID = "110101199001011234";
        user.card_username = "张三";
        // The app's own copy of the ID number is set as well, so the app side matches the backend
        // user.
        APP.setIDCard(user.card_ID);
        user.transPassword = PASSWORD;
        // The card is bound through the routes, so bankCards receives it the way the app would add
        // it.
        bindCard(user, "6222020000000012344");
        return user;
    }

    /** Binds a card through the bank check (bankSms, auth, banksave); returns its id. */
    protected static String bindCard(User user, String number) {
        Reply sms = call("bankSms", "card_number", number, "card_ID", user.card_ID,
                "card_user", user.card_username, "mobile", user.mobile);
        // trade_no sits under data.data in the bankSms reply and has to be passed to auth.
        String tradeNo = Reply.gson().toJsonTree(sms.data).getAsJsonObject()
                .getAsJsonObject("data").get("trade_no").getAsString();
        // The code is taken from the last SMS the backend recorded for this mobile.
        String code = backend.store().lastSms(user.mobile).code;
        call("auth", "code", code, "trade_no", tradeNo);
        call("banksave", "card_number", number, "card_user", user.card_username,
                "mobile", user.mobile, "code", code, "token", user.token);
        // The new card is taken to be the last one in the list after banksave.
        return user.bankCards.get(user.bankCards.size() - 1).id;
    }

    /** Borrows money (with an optional coupon) to the user's first card; returns the loan id. */
    protected static String borrow(User user, String money, String couponId) {
        // A null couponId is dropped by reply, so no coupon_id parameter is sent at all.
        Reply added = call("add", "money", money, "coupon_id", couponId, "token", user.token);
        String id = Reply.gson().toJsonTree(added.data).getAsJsonObject().get("pocket_id").getAsString();
        // The loan is only paid out after confirm with the card and password. add alone leaves a
        // draft, which RecordsTest and LoanRulesTest use.
        call("confirm", "bank_id", user.bankCards.get(0).id, "trans_password", PASSWORD,
                "pocket_id", id, "token", user.token);
        return id;
    }

    /** A backend call that must succeed. */
    protected static Reply call(String path, String... nameValues) {
        Reply reply = reply(path, nameValues);
        // The route and message go in the failure text, so a refused call names itself.
        assertEquals(path + ": " + reply.msg, 0, reply.code);
        return reply;
    }

    protected static Reply reply(String path, String... nameValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Arguments come as name and value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. A pair with a null value is skipped, so
        // ("coupon_id", null) sends nothing, and a repeated name keeps its last value.
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                params.put(nameValues[i], nameValues[i + 1]);
            }
        }
        return backend.call(path, params);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // This throws ClassCastException when the id is not a TextView, and NullPointerException
        // when no view with that id is under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void awaitText(Activity screen, int id, String expected) throws Exception {
        awaitText(screen.getWindow().getDecorView(), id, expected);
    }

    protected static void awaitText(final View root, final int id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(root, id));
            }
        });
    }

    /** Row i of the screen's paged list, once it is shown. */
    protected static View row(View root, final int i) throws Exception {
        final RecyclerView list = root.findViewById(R.id.mLoadMoreRecyclerView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to i once the adapter has that row makes the RecyclerView bind it,
                // because rows off screen have no view holder.
                if (list.getAdapter().getItemCount() > i) {
                    list.scrollToPosition(i);
                }
                return list.findViewHolderForAdapterPosition(i) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static View row(Activity screen, int i) throws Exception {
        return row(screen.getWindow().getDecorView(), i);
    }

    /** Clicks the view under root that shows the text. */
    protected static boolean clickText(View root, String text) {
        // The search is depth-first in child order. A matching view whose performClick returns
        // false counts as no match, so the search goes on to later siblings, and false comes back
        // when nothing is clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The password keypad the screen shows, once it is up. */
    protected static DialogFragment keypad(final FragmentActivity screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the fragment and its view are required, since press reads the keys from
                // getView.
                DialogFragment keypad = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
                return keypad != null && keypad.getView() != null;
            }
        });
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
    }

    /** Presses the digits on the keypad. */
    protected static void press(DialogFragment keypad, String digits) {
        // The array is indexed by digit, so keys[c - '0'] maps '0' to key_0 and '9' to key_9. A
        // character that is not a digit falls outside the array.
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
                R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        for (char c : digits.toCharArray()) {
            // The test fails if the keypad's view is gone before all the digits are pressed.
            assertNotNull(keypad.getView());
            keypad.getView().findViewById(keys[c - '0']).performClick();
        }
        // Queued main-thread work is run, so whatever the last key started is handled before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
