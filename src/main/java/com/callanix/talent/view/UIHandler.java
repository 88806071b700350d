package com.callanix.talent.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;

import java.util.ArrayList;
import java.util.List;

/*
 * Uses this instance to register/unregister handler which can send out message to certain handler.
 * We can post a message to the current active activity if there is one.
 */
public class UIHandler {
    /**
     * Single shared registry; every method touching mActiveUIList is synchronized except
     * finishAllUI.
     */
    private static UIHandler mUIHandler;
    private Activity mCurrentUI;

    public List<Handler> mActiveUIList = new ArrayList<Handler>();
    public static final int HANDLER_FINISH_SCREEN = 0x01000001;
    public static final String HANDLER_MESSAGE_MESSAGE = "HANDLER_MESSAGE_MESSAGE";

    private UIHandler() {
    }

    public static final synchronized UIHandler getInstance() {
        if (mUIHandler == null) {
            mUIHandler = new UIHandler();
        }
        return mUIHandler;
    }

    // Appending a handler to the end of list.
    public final synchronized void register(Handler handler, Activity activity) {
        if (handler == null)
            return;
        mCurrentUI = activity;
        // Do not add the handler to the list if it has been there already.
        for (int i = 0; i < mActiveUIList.size(); i++) {
            if (handler == mActiveUIList.get(i))
                return;
        }
        // Append a handler to the end of list.
        Log.v("UIHandler", "register: " + activity.toString() + "  " + handler.toString());
        mActiveUIList.add(handler);
    }

    /**
     * Removes the first match only; an empty list also clears mCurrentUI so toasts stop.
     */
    public final synchronized void unRegisterHandler(Handler handler) {
        if (handler == null)
            return;
        // Iterate the list, get a handler's index and remove the handler when
        // the
        // two handlers are the same.
        for (int i = 0; i < mActiveUIList.size(); i++) {
            if (handler == mActiveUIList.get(i)) {
                Log.v("UIHandler", "unRegisterHandler: " + mActiveUIList.get(i).toString());
                mActiveUIList.remove(i);
                if (mActiveUIList.size() == 0) {
                    mCurrentUI = null;
                }
                return;
            }
        }
    }

    /**
     * The last registered handler counts as the current screen. Returns false for null msg, an
     * empty list, or a failed send.
     */
    public final synchronized boolean postToCurrentUI(Message msg) {
        boolean feedback = false;
        if (msg == null)
            return feedback;
        if (mActiveUIList.size() > 0) {
            Handler handler = mActiveUIList.get(mActiveUIList.size() - 1);
            feedback = handler.sendMessage(msg);
        }

        return feedback;
    }

    public Activity getCurrentUI() {
        return mCurrentUI;
    }

    public void setCurrentUI(Activity currentActivity) {
        mCurrentUI = currentActivity;
    }

    /**
     * Walks from the newest handler to the oldest; each screen finishes later, when its own
     * handler runs the message.
     */
    public void finishAllUI() {
        for (int k = mActiveUIList.size() - 1; k >= 0; k--) {
            Log.v("UIHandler", "finishAllUI: " + mActiveUIList.get(k).toString());
            Log.v("UIHandler", "Activity Amount: " + mActiveUIList.size());
            Handler handler = mActiveUIList.get(k);
            Message msg = Message.obtain();
            msg.what = UIHandler.HANDLER_FINISH_SCREEN;
            handler.sendMessage(msg);
        }
    }

    /**
     * Does nothing when there is no current screen or it is finishing; the toast uses the
     * application context.
     */
    public void showToastMessage(final String message) {
        if (mCurrentUI != null && !mCurrentUI.isFinishing()) {
            mCurrentUI.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ZalveDorApp.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
