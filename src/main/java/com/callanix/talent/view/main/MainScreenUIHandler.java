/*
 * Lets other code ask the main screen to finish, refresh, scroll or animate by posting Messages to
 * one registered Handler. The single instance is created lazily. The screen registers its Handler
 * and later unregisters it. Until a Handler is registered, or after it is unregistered, every
 * request method silently does nothing. Each request is a message whose what field is a fixed
 * number that the registered Handler must recognise, plus a Bundle for the scroll requests.
 */
package com.callanix.talent.view.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MainScreenUIHandler {

  private Handler mMainActivityHandler = null;
  private static MainScreenUIHandler mUIHandlerInstance = null;

  /**
   * Synchronized, so concurrent first calls still create only one instance.
   */
  public static final synchronized MainScreenUIHandler getInstance() {
    if(mUIHandlerInstance == null) {
      mUIHandlerInstance = new MainScreenUIHandler();
    }
    return mUIHandlerInstance;
  }

  private MainScreenUIHandler() {

  }

  /**
   * Every request method follows the same pattern: check for a handler, take a pooled Message, set
   * what, then send.
   */
  public void finishMainScreen() {
    if(mMainActivityHandler != null) {
      Message message = Message.obtain();
      message.what = 16777216;
      mMainActivityHandler.sendMessage(message);
    }
  }


    public void refreshMainScreenWeather() {
        if (mMainActivityHandler != null) {
            Message message = Message.obtain();
            message.what = 16777232;
            mMainActivityHandler.sendMessage(message);
        }
    }

    public void refreshMainScreenClocksList() {
    if(mMainActivityHandler != null) {
      Message message = Message.obtain();
      message.what = 16777217;
      mMainActivityHandler.sendMessage(message);
    }
  }

  public void scrollListToPostion(int position) {
    if(mMainActivityHandler != null) {
      Message message = Message.obtain();
      message.what = 16777473;
      Bundle data = new Bundle();
      // The handler must read the position with this same key; the long variant below uses its own
      // key.
      data.putInt("HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_POSITION", position);
      message.setData(data);
      mMainActivityHandler.sendMessage(message);
    }
  }
  public void goTodayClick(){
      if (mMainActivityHandler != null) {
          Message message = Message.obtain();
          message.what = 16781328;
          mMainActivityHandler.sendMessage(message);
      }
  }

  public void scrollListToTimePostion(long position) {
    if(mMainActivityHandler != null) {
      Message message = Message.obtain();
      message.what = 16777488;
      Bundle data = new Bundle();
      data.putLong("HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_TIME_POSITION", position);
      message.setData(data);
      mMainActivityHandler.sendMessage(message);
    }
  }

  public void startMainScreenUpDownAnimation(boolean isScrollIn) {
    if(mMainActivityHandler != null) {
      Message message = Message.obtain();
      // The flag picks one of two message codes, one for scrolling in and one for scrolling out.
      if(isScrollIn) {
        message.what = 16777233;
      }else {
        message.what = 16777472;
      }
      mMainActivityHandler.sendMessage(message);
    }
  }

  public void hiddenCalendarView(){
    if(mMainActivityHandler!=null){
      Message message=Message.obtain();
      message.what= 16777489;
      mMainActivityHandler.sendMessage(message);
    }
  }

  /**
   * Replaces any handler registered before, so only the most recent registrant receives messages.
   */
  public void registerMainScreenHandler(Handler handler) {
    mMainActivityHandler = handler;
  }

  /**
   * After this, all requests are dropped until a handler is registered again.
   */
  public void unRegisterMainScreenHandler() {
    mMainActivityHandler = null;
  }
}
