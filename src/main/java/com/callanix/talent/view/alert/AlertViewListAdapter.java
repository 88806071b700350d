/*
 * Binds a list of clocks into alert rows. Each row shows the alert time as a zero-padded hour and
 * minutes, the clock name, an optional note or REST-derived notification, and an optional action
 * button. getView inflates a row, creates a ViewHolder for it and calls setResourceValue. That
 * method colours the time by whether the clock has passed and chooses the note text, then hands
 * off to renderRestNotification and configActionButton. For clocks with a REST URL, a missing
 * notification is fetched through the adapter's single AsyncRestLoader, and the result is written
 * both to the row and to the database so that later binds use the stored text. Taps on the action
 * button are forwarded with their clock to the OnClockActionClickListener when one is set.
 */
package com.callanix.talent.view.alert;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.List;

import org.json.JSONObject;

public class AlertViewListAdapter extends ArrayAdapter<Clock> {
  
  //--------------------------------------------- Call Back Interface -----------------------------------------//
  public interface OnClockActionClickListener {
    /**
     * Receives the clock whose action button was tapped.
     */
    void onClick(Clock clock);
  }
  
  private OnClockActionClickListener mOnClockActionClickListener;
  
  /**
   * One loader shared by every row of this adapter; each request passes the clock's UUID along
   * with its URL.
   */
  private AsyncRestLoader mAsyncRestLoader = new AsyncRestLoader();
  public Context mContext;
  
  /*
   * constructor
   */
  public AlertViewListAdapter(Context context, List<Clock> clockList) {
    // Resource id 0 is passed because getView is overridden and inflates its own row layout.
    super(context, 0, clockList);
    this.mContext = context;
  }
  
  public void setOnClockActionClickListener(OnClockActionClickListener l) {
    mOnClockActionClickListener = l;
  }
  
  // ViewHolder
  class ViewHolder {
    
    /**
     * Container that configActionButton shows or hides as a whole, depending on whether the clock
     * has a usable action.
     */
    private LinearLayout mActionLayout;
    private Button mClockActionButton;

    private TextView mClockTimeHourTextView;
    private TextView mClockTimeMinutesTextView;
    private TextView mRightTopTextView;
    private TextView mRightMiddleTextView;
    
    public ViewHolder(View convertView) {
      mActionLayout = (LinearLayout) convertView.findViewById(R.id.action_layout);
      mClockActionButton = (Button) convertView.findViewById(R.id.clock_alert_activity_action_button);

      mClockTimeHourTextView = (TextView) convertView.findViewById(R.id.alert_list_item_hour);
      mClockTimeMinutesTextView = (TextView) convertView.findViewById(R.id.alert_list_item_min);
      mRightTopTextView = (TextView) convertView.findViewById(R.id.clocks_list_activity_list_item_middle_listview_right_top_textview);
      mRightMiddleTextView = (TextView) convertView.findViewById(R.id.clocks_list_activity_list_item_middle_listview_right_middle_textview);
    }
    
    /*
     * set value
     */
    public void setResourceValue(final Clock clock, int position) {
      ClockDateTime curClockTime = clock.getClockAlertTime();
      int hour = curClockTime.getLocalHour();
      String hourString = Integer.toString(hour);
      // Pads single-digit hours, so 7 becomes "07"; the minutes below are padded the same way, so
      // 5 shows as ":05".
      if(hour < 10){
        hourString = "0" + hourString;
      }
      // Passed clocks use the gray-to-white colour list for name and time, and other clocks use
      // black; both branches set all three views, so a row view bound again never keeps the other
      // state's colour.
      if(clock.isPassed()){
        ColorStateList csl = mContext.getResources().getColorStateList(R.color.common_text_color_gray_to_white);
        if(csl != null) {
          mRightTopTextView.setTextColor(csl);
          mClockTimeHourTextView.setTextColor(csl);
          mClockTimeMinutesTextView.setTextColor(csl);
        }
      } else {
        ColorStateList csl = mContext.getResources().getColorStateList(R.color.black);
        if(csl != null) {
          mRightTopTextView.setTextColor(csl);
          mClockTimeHourTextView.setTextColor(csl);
          mClockTimeMinutesTextView.setTextColor(csl);
        }
      }
      mClockTimeHourTextView.setText(hourString);
      int minutes = curClockTime.getLocalMinute();
      String minutesString = Integer.toString(minutes);
      if(minutes < 10){
        minutesString = "0" + minutesString;
      }
      mClockTimeMinutesTextView.setText(":" + minutesString);
      mRightTopTextView.setText(clock.getClockName());

      //If clock note is blank, hide the clock notes
      mRightMiddleTextView.setVisibility(View.GONE);
      // A note that is itself a URL is not shown as text, and for a REST URL clock the text may be
      // replaced by renderRestNotification just below.
      if (!StrUtils.isEmpty(clock.getClockNote()) && !clock.isClockNoteURL()) {
        mRightMiddleTextView.setVisibility(View.VISIBLE);
        mRightMiddleTextView.setText(clock.getClockNote());
      } else {
        mRightMiddleTextView.setVisibility(View.GONE);
      }

      //Process the response from the REST Service
      if (clock.isClockRestURL()) {
        renderRestNotification(clock);
      }

      // Runs after the note handling and does not touch the note view.
      configActionButton(clock);
    }

    private void renderRestNotification(final Clock clock) {
      if (clock.isClockRestURL()) {
        // Hidden first, so the note view stays hidden until there is a stored or fetched
        // notification to show.
        mRightMiddleTextView.setVisibility(View.GONE);

        if (!StrUtils.isEmpty(clock.getRestNotification())) {
          mRightMiddleTextView.setVisibility(View.VISIBLE);
          mRightMiddleTextView.setText(clock.getRestNotification());
        } else {

          //Send the REST service call
          mAsyncRestLoader.loadRest(clock.getClockUUID(), clock.getClockNoteURLWithParams(),
                                    new AsyncRestLoader.RestCallback() {
                                      @Override
                                      public void loadedEnd(JSONObject json) {
                                        // The callback writes into this holder's note view when
                                        // the response arrives, and only a non-empty notification
                                        // is shown and saved; an empty result or any exception
                                        // leaves the view hidden and the clock unchanged.
                                        try {
                                          //Update the list view and database
                                          String restNotification = RestClockUtils.getNotificationFromJson(json);
                                          if (!StrUtils.isEmpty(restNotification)) {
                                            mRightMiddleTextView.setVisibility(View.VISIBLE);
                                            mRightMiddleTextView.setText(restNotification);

                                            clock.setRestNotification(restNotification);
                                            // Saving the text means the next bind finds
                                            // getRestNotification non-empty and skips the network
                                            // call.
                                            ClockDbUtils.getInstance(mContext).updateClockNotification(clock);
                                          }
                                        } catch (Exception exception) {
                                          exception.printStackTrace();
                                        }
                                      }
                                    });
        }
      }
    }

    /*
     * configure action button if any
     */
    private void configActionButton(final Clock mClock) {
      // The button shows only when the action string is non-empty and at least one target list has
      // entries; its label comes from the first non-empty list in the order apps, website, TaTel,
      // TaMessage.
      if (!StrUtils.isEmpty(mClock.getClockAction())) {
        mActionLayout.setVisibility(View.VISIBLE);
        
        mClockActionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The listener field is read at tap time, so a listener set after binding still
            // receives the tap; with none set, the tap does nothing.
            if (mOnClockActionClickListener != null) {
              mOnClockActionClickListener.onClick(mClock);
            }
          }
        });
              
        // apps
        if (mClock.getClockActionAppsList().size() > 0) {
          mClockActionButton.setText(mContext.getString(R.string.clock_alert_activity_open_app, Clock.getClockActionAppDisplayString(mClock.getClockActionAppsList())));
        } else if (mClock.getClockActionWebsiteList().size() > 0) {
          mClockActionButton.setText(mContext.getString(R.string.clock_alert_activity_open_website, Clock.getClockActionDisplayString(mClock.getClockActionWebsiteList())));              
        } else if (mClock.getClockActionTaTelList().size() > 0) {
          mClockActionButton.setText(mContext.getString(R.string.clock_alert_activity_open_ta_tel, Clock.getClockActionDisplayString(mClock.getClockActionTaTelList())));              
        } else if (mClock.getClockActionTaMessageList().size() > 0) {
          mClockActionButton.setText(mContext.getString(R.string.clock_alert_activity_open_ta_message, Clock.getClockActionDisplayString(mClock.getClockActionTaMessageList())));              
        } else {
          mActionLayout.setVisibility(View.GONE);
        }
      } else {
        mActionLayout.setVisibility(View.GONE);
      }
    }
    
  }
  

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    ViewHolder holder;
    if (view != null && view.getTag() != null
        && view.getTag() instanceof ViewHolder) {
      holder = (ViewHolder) view.getTag();
    } else {
      // Inflated with the parent for layout parameters but not attached, because the ListView
      // attaches the returned view itself.
      view = LayoutInflater.from(mContext).inflate(
          R.layout.activity_clock_alert_list_item, parent, false);
      holder = new ViewHolder(view);
      view.setTag(holder);
    }

    Clock clock = getItem(position);
    holder.setResourceValue(clock, position);

    return view;
  }
}
