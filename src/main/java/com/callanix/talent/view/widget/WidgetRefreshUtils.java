/*
 * Broadcasts WidgetSmall's refresh action so its onReceive rebuilds and pushes the widget view.
 */
package com.callanix.talent.view.widget;

import android.content.Intent;

import com.callanix.talent.ZalveDorApp;

public class WidgetRefreshUtils {

    public static void refreshWidget() {
        Intent intent = new Intent();
        intent.setAction(WidgetSmall.INTENT_ACTION_REFRESH);
        ZalveDorApp.getContext().sendBroadcast(intent);
    }
}
