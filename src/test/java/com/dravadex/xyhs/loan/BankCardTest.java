/*
 * Covers the two card-management screens for a borrower who already has one card and gets a second
 * through bindCard. On MyBankCardActivity, a card is removed through the edit popup and a new one
 * is added through the bank-card form with its texted code; the bank name is derived from the
 * number. On BankCardManagerActivity, unbinding asks for confirmation: cancelling keeps both
 * cards, and confirming removes only the chosen one.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.BankCardManagerActivity;
import com.dravadex.xyhs.ui.activity.MineActivity;
import com.dravadex.xyhs.ui.activity.MyBankCardActivity;
import com.dravadex.xyhs.ui.activity.SetBankCardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.AuthRoutes;
import backend.User;

public class BankCardTest extends LoanTestCase {

    @Test
    public void myCardsAreEditedInThePopupAndAddedWithTheBankCheck() throws Exception {
        User user = borrower("13900000202");
        bindCard(user, "6217000000000056782");
        click(launch(MineActivity.class), R.id.ll_mybank);
        MyBankCardActivity mine = awaitScreen(MyBankCardActivity.class);
        final ViewGroup cards = mine.findViewById(R.id.mBankCardLinearLayout);
        // The container holds two children once both cards are shown. Child 1 is the card bound by
        // bindCard, masked down to its last four digits.
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals("**** **** **** 6782", text(cards.getChildAt(1), R.id.card_number));

        click(mine, R.id.tv_right);
        // The popup holds its own list of cards. Deleting child 1 there and tapping the popup's
        // right-hand button opens a confirmation dialog, which is answered by clicking the view
        // with the given text.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(R.id.mBankCardLinearLayout)).getChildAt(1).findViewById(R.id.iv_del).performClick();
        popup.findViewById(R.id.tv_right).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认提交"));
        awaitToast("解绑成功");
        // One card remains, so adding a new one below brings the screen back to two children.
        assertEquals(1, user.bankCards.size());

        click(mine, R.id.rl_add);
        SetBankCardActivity add = awaitScreen(SetBankCardActivity.class);
        type(add, R.id.et_name, "张三");
        // The new number belongs to a different bank, and the asserted card name shows the bank is
        // derived from the number.
        type(add, R.id.et_bankcard, "6225880000000098766");
        type(add, R.id.et_mobile, user.mobile);
        click(add, R.id.tv_vcode);
        // Waits until the code reaches the backend store and outstanding requests have ended, then
        // types that code.
        waitUntil(() -> backend.store().lastSms(user.mobile, AuthRoutes.SMS_BANK_CARD) != null);
        awaitRequests();
        type(add, R.id.et_code, backend.store().lastSms(user.mobile, AuthRoutes.SMS_BANK_CARD).code);
        click(add, R.id.bt_next);
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals("招商银行", text(cards.getChildAt(1), R.id.card_name));
    }

    @Test
    public void theManagerUnbindsOneCardAfterConfirmation() throws Exception {
        final User user = borrower("13900000201");
        // Remembers the id of the borrower's original card, to check that unbinding removes the
        // other card.
        String kept = user.bankCards.get(0).id;
        bindCard(user, "6217000000000056782");
        BankCardManagerActivity manager = launch(BankCardManagerActivity.class);
        final ListView cards = manager.findViewById(R.id.bank_cards);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getCount() == 2;
            }
        });
        // getView with no recycled view builds a fresh row each time. Each tap below therefore
        // uses a new row for position 1, whose label is the bank name followed by the last four
        // digits in brackets.
        assertEquals("中国建设银行(6782)", text(cards.getAdapter().getView(1, null, cards), R.id.tv_bank_num));

        cards.getAdapter().getView(1, null, cards).findViewById(R.id.tv_unBind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave both cards bound.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, user.bankCards.size());

        cards.getAdapter().getView(1, null, cards).findViewById(R.id.tv_unBind).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        awaitToast("解绑成功");
        assertEquals(1, user.bankCards.size());
        assertEquals(kept, user.bankCards.get(0).id);

        click(manager, R.id.im_back);
        assertTrue(manager.isFinishing());
    }
}
