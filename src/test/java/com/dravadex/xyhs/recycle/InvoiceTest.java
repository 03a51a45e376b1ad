/*
 * Follows an outright sale into the invoice upload. An upload with no picture is refused, a picked
 * gallery photo is sent and marks the order sold, and a second upload is turned away. A non-JSON
 * server reply ends in the failure dialog. Every outcome is read from the answer dialog through
 * awaitAnswer.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.UpLoadInvoiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.RecycleRoutes;
import backend.User;

/**
 * Robolectric's native graphics mode backs Bitmap and Canvas with real drawing for this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceTest extends RecycleTestCase {

    /** Waits for the answer dialog to read msg. */
    private static void awaitAnswer(String msg) throws Exception {
        // The latest dialog may exist before its tip is set or may show other text, so a missing
        // view or a different message only means keep waiting.
        waitUntil(() -> {
            TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_tip);
            return tip != null && ShadowDialog.getLatestDialog().isShowing() && msg.equals(tip.getText().toString());
        });
    }

    @Test
    public void anOutrightSaleUploadsTheInvoicePhoto() throws Exception {
        User user = verified("13900000031");
        String id = quote(user, "Xiaomi", "64 GB", BEST);
        UpLoadInvoiceActivity invoice = (UpLoadInvoiceActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                UpLoadInvoiceActivity.class).putExtra("orderID", id));
        click(invoice, R.id.bt_upload_invoice);
        assertEquals("请选择发票", ShadowToast.getTextOfLatestToast());
        click(invoice, R.id.iv_upload_back);
        // The back button opens a chooser dialog, and go_photos picks the gallery, which is the
        // pick intent pickPicture then answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_photos).performClick();
        pickPicture(invoice);
        click(invoice, R.id.bt_upload_invoice);
        awaitAnswer("发票上传成功，请将手机寄回，验机通过后回收款1100元将打入您的银行卡");
        assertEquals(RecycleRoutes.SOLD, order(id).status);

        click(invoice, R.id.bt_upload_invoice);
        awaitAnswer("该订单回收中，请勿重复操作");

        // The upload path now returns an HTML gateway page instead of JSON, which the screen must
        // report as a failed upload.
        answering("uploadInvoice", "<html>502 Bad Gateway</html>");
        click(invoice, R.id.bt_upload_invoice);
        awaitAnswer("上传失败");
    }
}
