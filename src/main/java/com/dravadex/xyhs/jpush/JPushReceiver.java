/*
 * Handles broadcasts from the JPush service, and acts only when a notification is opened. In that
 * case it parses the notification's extra JSON into a JPushEntity and starts a screen chosen by
 * its scence_id. The other actions it matches either do nothing or read the extra into a local
 * that is not used further. Whichever branch runs, the action string is logged at the end.
 */
package com.dravadex.xyhs.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbLog;
import com.dravadex.xyhs.entity.JPushEntity;
import com.dravadex.xyhs.ui.activity.MessageListActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Each known action is compared against the intent's action in turn. Registration and
        // notification-received are matched but have empty bodies.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JPushEntity jPushEntity = AbGsonUtil.json2Bean(json, JPushEntity.class);
            // A payload that is absent, not JSON or without scence_id falls back to the message
            // list, the same as an unrecognised id.
            if (jPushEntity != null && jPushEntity.scence_id != null) {
                // The match is exact string equality. Ids "1", "2", "7", "8", "10", "11", "12",
                // "14", "16" and any other value open MessageListActivity, and "3" to "6" open
                // PromoteQuotaActivity. Ids "9", "13" and "15" open nothing. For example,
                // {"scence_id":"4"} opens PromoteQuotaActivity, while "04" matches no case and
                // lands on the message list.
                if (jPushEntity.scence_id.equals("1")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // Activity. Android rejects startActivity from such a context unless this flag
                    // is set.
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("2")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("3")) {
                    Intent open = new Intent(context, PromoteQuotaActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("4")) {
                    Intent open = new Intent(context, PromoteQuotaActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("5")) {
                    Intent open = new Intent(context, PromoteQuotaActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("6")) {
                    Intent open = new Intent(context, PromoteQuotaActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("7")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("8")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("9")) {

                } else if (jPushEntity.scence_id.equals("10")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("11")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("12")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("13")) {
                } else if (jPushEntity.scence_id.equals("14")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else if (jPushEntity.scence_id.equals("15")) {
                } else if (jPushEntity.scence_id.equals("16")) {
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                } else {
                    // Reached by any id outside the listed cases, such as "17" or "", which all
                    // open the message list.
                    Intent open = new Intent(context, MessageListActivity.class);
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);
                }

            } else {
                Intent open = new Intent(context, MessageListActivity.class);
                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
        }
        // This runs after every branch, including actions that none of the cases above matched.
        AbLog.il(intent.getAction());
    }
}
