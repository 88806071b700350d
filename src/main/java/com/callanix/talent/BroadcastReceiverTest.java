/*
 * Receives a custom broadcast and, only for INTENT_ACTION_SEND_ACTION, starts
 * ClockNotificationService, shows a short toast naming the action and logs the same text; null
 * intents and any other action are ignored.
 */
package com.callanix.talent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.service.ClockNotificationService;

public class BroadcastReceiverTest extends BroadcastReceiver {
    public static final String LOG_TAG = "BroadcastReceiverTest";
    public static final String INTENT_ACTION_SEND_ACTION ="com.callanix.talent.INTENT_ACTION_SEND_ACTION";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String strAction = intent.getAction();
            if (INTENT_ACTION_SEND_ACTION.equals(strAction)) {
                Intent i = new Intent(context, ClockNotificationService.class);
                context.startService(i);
                // The toast and the log share this string, so both report the action that was
                // received.
                String toastMsg = "闹钟达人收到广播ACTION! " + strAction;
                Toast.makeText(context,toastMsg,Toast.LENGTH_SHORT).show();
                MLog.v(LOG_TAG, toastMsg);
            }
        }
    }
}
