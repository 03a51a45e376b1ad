/*
 * Checks the dialog activity that answers through EventBus; it is started with a title, a message,
 * a type and the event codes to post for yes and no. A YES-type dialog closes on no and posts the
 * no code, and posts the yes code on yes. A NO-type dialog ignores the no button entirely. A
 * listener registered on the default bus for each test records the codes in order.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.MessageDialogActivity;
import com.dream.library.eventbus.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MessageDialogTest extends AccountTestCase {

    /**
     * Records each EventCenter's code in arrival order, so the test can check both which events
     * came and their sequence.
     */
    public static class Listener {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventCenter event) {
            codes.add(event.getEventCode());
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void listen() {
        // Registering before each test and unregistering after keeps the process-wide default bus
        // from carrying this listener into other tests.
        EventBus.getDefault().register(listener);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(listener);
    }

    private static MessageDialogActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDialogActivity.class)
                .putExtra(MessageDialogActivity.TITLE, "提示")
                .putExtra(MessageDialogActivity.MESSAGE, "确定提交吗？")
                .putExtra(MessageDialogActivity.TYPE, type)
                .putExtra(MessageDialogActivity.EVENTBUS_YES, 71)
                .putExtra(MessageDialogActivity.EVENTBUS_NO, 72);
        // setup runs the activity up to resumed, so its views exist and clicks take effect at
        // once.
        return Robolectric.buildActivity(MessageDialogActivity.class, intent).setup().get();
    }

    @Test
    public void theAnswerPostsItsEventAndANoDialogCannotBeCancelled() {
        MessageDialogActivity dialog = open(MessageDialogActivity.YES);
        assertEquals("确定提交吗？", ((TextView) dialog.findViewById(R.id.mTVmessage)).getText().toString());
        click(dialog, R.id.updatedialog_no);
        assertTrue(dialog.isFinishing());
        dialog = open(MessageDialogActivity.YES);
        click(dialog, R.id.updatedialog_yes);
        // 72 comes from the no tap on the first dialog, then 71 from the yes tap on the second.
        assertEquals(java.util.Arrays.asList(72, 71), listener.codes);

        dialog = open(MessageDialogActivity.NO);
        click(dialog, R.id.updatedialog_no);
        assertFalse(dialog.isFinishing());
        // Still two codes: the no tap on a NO-type dialog posted nothing.
        assertEquals(2, listener.codes.size());
    }
}
