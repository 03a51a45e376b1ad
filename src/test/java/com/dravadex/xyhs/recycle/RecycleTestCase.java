/*
 * Shared helpers for the recycling tests, built on AppTestCase's backend and screen helpers.
 * verified takes a user through bank-card binding by calling the backend in the order it needs.
 * quote uploads a picture through the app's Api and then submits an order, and leased takes such a
 * quote through confirmation and the lease payment. The other helpers read text from views, answer
 * the picture picker, type on the password keypads and check the result page. answering swaps the
 * server for fixed replies.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.SubmitSuccessfulActivity;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.loopj.android.http.TextHttpResponseHandler;

import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.AuthRoutes;
import backend.RecycleRoutes;
import backend.Reply;
import backend.User;
import cz.msebera.android.httpclient.Header;

/** Users, orders and device steps the recycling tests share. */
abstract class RecycleTestCase extends AppTestCase {

    /**
     * The bank card every verified user binds; screens show it by its last four digits, 0128.
     */
    static final String CARD = "6222021234567890128";
    /** The best answer to every question (an Android phone). */
    static final String BEST = "{\"1\":\"101\",\"2\":\"201\",\"3\":\"301\",\"4\":\"401\",\"5\":\"501\",\"6\":\"601\"}";
    /** A 1x1 PNG picture. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /**
     * Takes alternating names and values, kept in the given order by LinkedHashMap. An odd count
     * throws on the missing last value, and a repeated name keeps its first position but takes the
     * later value.
     */
    static Map<String, String> params(String... nameValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Reply reply) {
        // Fails the test with the server's message unless the code is 0, then returns the data
        // part cast to a map.
        assertEquals(reply.msg, 0, reply.code);
        return (Map<String, Object>) reply.data;
    }

    /** A signed-in user past every verification step, with a bound card and transaction password 123456. */
    static User verified(String mobile) {
        User user = signedIn(mobile);
        // The ID number is a fixed prefix plus the mobile without its first three digits, so
        // "13900000011" gives "110101199000000011".
        user.card_ID = "1101011990" + mobile.substring(3);
        user.card_username = "王小明";
        user.authStep = AuthRoutes.DONE;
        user.mobileAuthTime = System.currentTimeMillis();
        user.transPassword = "123456";
        // bankSms issues the SMS and the trade number that auth needs, and auth must succeed
        // before banksave binds the card, so these three calls keep this order.
        Map<String, Object> check = data(backend.call("bankSms", params("card_number", CARD, "card_ID", user.card_ID,
                "card_user", user.card_username, "mobile", mobile)));
        String tradeNo = String.valueOf(((Map<?, ?>) check.get("data")).get("trade_no"));
        data(backend.call("auth", params("code", backend.store().lastSms(mobile, AuthRoutes.SMS_BANK_CARD).code,
                "trade_no", tradeNo)));
        data(backend.call("banksave", params("card_number", CARD, "card_user", user.card_username, "mobile", mobile,
                "token", user.token)));
        return user;
    }

    static String cardId(User user) {
        // Relies on verified having bound a card; the first bound card is the one the lease pays.
        return user.bankCards.get(0).id;
    }

    static File png() throws Exception {
        File file = File.createTempFile("picture", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(PNG);
        out.close();
        return file;
    }

    /** Uploads a screenshot as the app does, then submits the answers: the new quote's order id. */
    static String quote(User user, String brand, String rom, String answers) throws Exception {
        File shot = png();
        // A one-slot array lets the callback hand back its result. Null means no answer yet, and a
        // failure stores an empty string so the wait still ends.
        final String[] image = new String[1];
        Api.updateFile(user.token, shot, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                image[0] = JSON.parseObject(body).getJSONObject("data").getString("image");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                image[0] = "";
            }
        });
        waitUntil(() -> image[0] != null);
        // The model is the brand plus " X", which is the model text the screens are expected to
        // show.
        return String.valueOf(data(backend.call("submitOrder", params("token", user.token, "brand", brand,
                "model", brand + " X", "rom", rom, "image", image[0], "answers", answers))).get("orderID"));
    }

    /** A quote sold with lease-back and paid to the user's card. */
    static String leased(User user, String brand, String rom) throws Exception {
        String id = quote(user, brand, rom, BEST);
        data(backend.call("confirmOrder", params("orderID", id, "token", user.token)));
        data(backend.call("rentMobil", params("orderID", id, "bank_id", cardId(user), "trans_password", "123456",
                "token", user.token)));
        return id;
    }

    /** Points the app at a server that answers the path with the fixed body (and no other path). */
    static void answering(String path, String body) {
        // Only the path registered under fixed/ answers, and setting the base URL property to that
        // prefix sends the app's requests there.
        backend.page("fixed/" + path, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        System.setProperty(Api.BASE_URL_PROPERTY, backend.baseUrl() + "fixed/");
    }

    static RecycleRoutes.Order order(String id) {
        return backend.area(RecycleRoutes.class).order(id);
    }

    static String text(Activity screen, int id) {
        // Searches from the window's decor view, so any view in the screen's window can be found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the gallery picker the screen opened with a PNG. */
    static void pickPicture(Activity screen) throws Exception {
        // The screen must just have started a pick intent. The result is delivered directly, and
        // the main looper is drained so the screen handles it before the test goes on.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Indexed by digit, so KEYS[7] is key_7.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
            R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    /** Types the password on the entry keypad the screen shows. */
    static void typePassword(FragmentActivity screen, String digits) throws Exception {
        enter(screen, InputPasswordKeypadFragment.class, digits);
    }

    /** Sets a new password on the keypad the screen shows: typed, then typed again. */
    static void setPassword(FragmentActivity screen, String digits) throws Exception {
        // The set-password keypad takes the new password twice, so "135790" becomes twelve key
        // presses.
        enter(screen, SetPasswordKeypadFragment.class, digits + digits);
    }

    private static void enter(FragmentActivity screen, Class<?> keypad, String digits) throws Exception {
        Fragment[] shown = new Fragment[1];
        // Waits for a keypad of exactly this class that is attached, not being removed and has a
        // view, so a keypad from an earlier step that is being dismissed is never typed into.
        waitUntil(() -> (shown[0] = screen.getSupportFragmentManager().findFragmentByTag("PasswordKeypad")) != null
                && shown[0].getClass() == keypad && !shown[0].isRemoving() && shown[0].getView() != null);
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index in KEYS, for example '5' into 5; any
            // other character falls outside the array.
            shown[0].getView().findViewById(KEYS[c - '0']).performClick();
        }
        // Runs the work the key presses posted on the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the result page and checks its heading. */
    static SubmitSuccessfulActivity awaitResult(String heading) throws Exception {
        SubmitSuccessfulActivity result = awaitScreen(SubmitSuccessfulActivity.class);
        assertEquals(heading, text(result, R.id.tv_titles));
        return result;
    }
}
