/*
 * Shows a dialog that lets the user postpone a clock alert by picking 10 minutes, 30 minutes or 1
 * hour from a list, and passes the chosen delay in milliseconds to the registered listener. The
 * constructor sets the layout and stores the title, font size, button labels and dialog id.
 * onCreate then binds these to the views and fills the list through the inner adapter. A row tap
 * maps the row's label back to a delay with getAlertLaterTime, records an analytics event for the
 * clock and calls the OnClockLaterClickListener, so that listener has to be set before a row can
 * be tapped. Both button setters close the dialog through the owning activity's removeDialog when
 * there is an owner activity, and otherwise by dismiss.
 */
package com.callanix.talent.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.view.BaseActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

public class AlertLaterDialog extends Dialog {

  /**
   * Receives the chosen postpone delay in milliseconds, for example 600000 for the 10-minute row.
   */
  public interface OnClockLaterClickListener {
    void onClick(long alertLaterTime);
  }
  
  public static final String LOG_TAG = "AlertLaterDialog";
  /**
   * Bundle key under which onSaveInstanceState stores mDialogId and onCreate reads it back.
   */
  private static final String KEY_ID = "com.callanix.talent.view.widget.AlertLaterDialog";
  
  private ListView mAlertLaterListView;
  private Button mLeftButton;
  private Button mRightButton;
  private TextView mDialogTitleTextView;
  
  private Context mContext;
  private Clock mClock;
  private String mDialogTitle;
  /**
   * A value of -1 means no size was given, and initialDialog then keeps the title size from the
   * layout.
   */
  private float mTitleFontSize = -1;
  private String mLeftButtonString;
  private String mRightButtonString;
  /**
   * Id the owning activity used for this managed dialog; the button handlers pass it to
   * removeDialog.
   */
  private int mDialogId;

  private OnClockLaterClickListener mOnClockLaterClickListener;
  
  /**
   * The content view is set here rather than in onCreate, so findViewById in setLeftButtonClick
   * and setRightButtonClick works right after construction, before the dialog is shown.
   */
  public AlertLaterDialog(Context context, Clock clock, int dialogId, String dialogTitle, float titleFontSize, String leftButtonString, String rightButtonString) {
    super(context, R.style.common_dialogue_dyas_time_style);
    setContentView(R.layout.common_dialog_alert_later_select_time);

    mContext = context;
    mClock = clock;
    mDialogId = dialogId;
    mTitleFontSize = titleFontSize;
    mLeftButtonString = leftButtonString;
    mRightButtonString = rightButtonString;
    mDialogTitle = dialogTitle;
  }
  
  public void setOnClockLaterClickListener(OnClockLaterClickListener l) {
    mOnClockLaterClickListener = l;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the dialog is recreated, the saved id replaces the one passed to the constructor.
    if (savedInstanceState != null) {
      mDialogId = savedInstanceState.getInt(KEY_ID);
    }
    initialDialog();
  }

  private void initialDialog() {
    mDialogTitleTextView = (TextView) findViewById(R.id.common_dialog_alert_later_title_textview);
    mLeftButton = (Button) findViewById(R.id.common_dialog_alert_later_btn_left);
    mRightButton = (Button) findViewById(R.id.common_dialog_alert_later_btn_right);

    // set title text and title size, buuton text
    mDialogTitleTextView.setText(mDialogTitle);
    if (mTitleFontSize != -1) {
      mDialogTitleTextView.setTextSize(mTitleFontSize);
    }
    mLeftButton.setText(mLeftButtonString);
    mRightButton.setText(mRightButtonString);
    mRightButton.setEnabled(true);
    
    // setup list view
    mAlertLaterListView = (ListView) findViewById(R.id.common_dialog_alert_later_select_list);
    // The adapter and the click handler each build their own list from getAlertLaterData; both
    // lists come out in the same order, so a row position points to the same label in either.
    mAlertLaterListView.setAdapter(new AlertLaterTimeAdapter(mContext, getAlertLaterData()));
    mAlertLaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1, for instance, gives the 30-minute label, which getAlertLaterTime turns into
        // 1800000 ms.
        String alertTimeStr = getAlertLaterData().get(position);
        long alertTime = getAlertLaterTime(alertTimeStr);
        
        // UMeng event
        ClockEventManager.getInstatnce().UMengEventClockRemindedAndRemindedAfter(mClock);
        
        mOnClockLaterClickListener.onClick(alertTime);
        
      }
    });
  }
  
  @Override
  public Bundle onSaveInstanceState() {
    Bundle savedInstanceState = super.onSaveInstanceState();
    savedInstanceState.putInt(KEY_ID, mDialogId);
    
    return savedInstanceState;
  }
  
  /**
   * The handler runs the caller's listener first, if there is one, and then closes the dialog; a
   * null listener still closes it.
   */
  public void setLeftButtonClick(final View.OnClickListener listener) {
    Button btn = (Button) findViewById(R.id.common_dialog_alert_later_btn_left);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final BaseActivity activity = (BaseActivity) getOwnerActivity();
        if (listener != null) {
          listener.onClick(v);
        }
        if (activity != null) {
          activity.removeDialog(mDialogId);
        } else {
          dismiss();
        }
      }
    });
  }
  
  /**
   * set right button click
   */
  public void setRightButtonClick(final View.OnClickListener listener) {
    Button btn = (Button) findViewById(R.id.common_dialog_alert_later_btn_right);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final BaseActivity activity = (BaseActivity) getOwnerActivity();
        if (listener != null) {
          listener.onClick(v);
        }
        if (activity != null) {
          activity.removeDialog(mDialogId);
        } else {
          dismiss();
        }
      }
    });
  }
  
  // delay time
  private List<String> getAlertLaterData() {
    List<String> alertLaterList = new ArrayList<String>();
    alertLaterList.add(ZalveDorApp.getStringByResId(R.string.clock_alert_activity_10_minutes_later));
    alertLaterList.add(ZalveDorApp.getStringByResId(R.string.clock_alert_activity_30_minutes_later));
    alertLaterList.add(ZalveDorApp.getStringByResId(R.string.clock_alert_activity_1_hour_later));
    return alertLaterList;
  }

  // convert string to alert later time
  private long getAlertLaterTime(String alertTimeStr) {
    long alertTime = 0;
    if (ZalveDorApp.getStringByResId(R.string.clock_alert_activity_10_minutes_later).equals(alertTimeStr)) {
      alertTime = 10 * 60 * 1000;
    } else if (ZalveDorApp.getStringByResId(R.string.clock_alert_activity_30_minutes_later).equals(alertTimeStr)) {
      alertTime = 30 * 60 * 1000;
    } else if (ZalveDorApp.getStringByResId(R.string.clock_alert_activity_1_hour_later).equals(alertTimeStr)) {
      alertTime = 60 * 60 * 1000;
    }
    return alertTime;
  }
  
  /**
   * Lists the delay labels, one text row per entry, and reuses recycled row views through
   * ViewHolder tags.
   */
  public class AlertLaterTimeAdapter extends BaseAdapter {

    public static final String LOG_TAG = "AddGroupAdapter";

    private LayoutInflater mInflater;

    private List<String> mAlertLaterList;

    public AlertLaterTimeAdapter(Context context, List<String> alertLaterList) {
      mInflater = LayoutInflater.from(context);
      mAlertLaterList = alertLaterList;
    }

    public int getCount() {
      return mAlertLaterList == null ? 0 : mAlertLaterList.size();
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;

      // A new row is inflated and its holder stored as the tag; a recycled row keeps its tag, so
      // only the text is rebound.
      if (convertView == null) {

        convertView = mInflater.inflate(R.layout.clock_alert_activity_listview_item, null);

        holder = new ViewHolder(convertView);
        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      String alertLaterTime = mAlertLaterList.get(position);
      holder.setResourceValue(alertLaterTime);

      return convertView;
    }

    /**
     * Caches the row's text view so that rebinding a recycled row needs no further findViewById.
     */
    class ViewHolder {

      private TextView alertLaterTimeTextView;

      public ViewHolder(View convertView) {
        alertLaterTimeTextView = (TextView) convertView.findViewById(R.id.clock_alert_later_item_textview);
      }

      /**
       * set value
       */
      public void setResourceValue(String alertLaterTime) {
        alertLaterTimeTextView.setText(alertLaterTime);
      }
    }
  }
  
}
