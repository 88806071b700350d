/*
 * Receives the system alarm broadcast, checks that it carries a clock request code, and starts
 * ClockReceiverService with that code and the same action. A null intent or a missing code is
 * logged and reported through ClockEventManager, and no service is started.
 */
package com.callanix.talent.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.service.ClockReceiverService;

/**
 *
 * 系统广播接收者，用于启动闹钟服务的入口
 */
public class ClockReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "ClockReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null) {
            MLog.e(LOG_TAG, "Received Null Intent.");
            ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "收到空闹钟");
        }
        else
        {
            int mBroadcaseRequestCode= intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
            // -1 is the default used when the extra is absent, so it marks a broadcast without a
            // clock ID.
            if (mBroadcaseRequestCode == -1)
            {
                MLog.e(LOG_TAG, "The received colock broadcast request code is not correct!");
                ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "闹钟无广播ID");
            }
            else
            {
                MLog.v(LOG_TAG, "ClockReceiver received broadcast and start service");

                // Launch service
                Intent serviceIntent = new Intent(context, ClockReceiverService.class);
                serviceIntent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", mBroadcaseRequestCode);
                // Copies the broadcast's action so the started service sees the same action.
                serviceIntent.setAction(intent.getAction());

                context.startService(serviceIntent);
            }
        }
    }
}
