/*
 * Opens the help list for a signed-in user and follows the loans group to its first answer screen.
 * It then checks that the service-number row dials only after the confirmation dialog is accepted.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.HelpActivity;
import com.dravadex.xyhs.ui.activity.HelpCenterActivity;

import org.junit.Test;

public class HelpTest extends AccountTestCase {

    @Test
    public void aQuestionOpensItsAnswerAndTheServiceNumberCanBeDialled() throws Exception {
        signedIn("13500000001");
        HelpActivity help = launch(HelpActivity.class);
        ViewGroup groups = help.findViewById(R.id.ll_item_list);
        // Groups are added after the list loads, so the test waits before reading child 0.
        waitUntil(() -> groups.getChildCount() > 0);
        ViewGroup loans = (ViewGroup) groups.getChildAt(0);
        assertEquals("借款问题", ((TextView) loans.findViewById(R.id.tv_help_title)).getText().toString());
        // Taps the group's second child; the answer screen must then show "如何借款？".
        loans.getChildAt(1).performClick();

        HelpCenterActivity answer = awaitScreen(HelpCenterActivity.class);
        assertEquals("如何借款？", ((TextView) answer.findViewById(R.id.tv_label)).getText().toString());
        assertEquals(true, ((TextView) answer.findViewById(R.id.tv_content)).getText().toString().contains("交易密码"));
        click(answer, R.id.mRlphone);
        answerDialog("确定");
        // Accepting the dialog leads to ACTION_DIAL with the number in a tel: URI, which opens the
        // dialler rather than placing the call.
        Intent dial = shadowOf(answer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
