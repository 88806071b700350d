/*
 * Shows a grid of the ways to create a new clock and opens the matching add screen when one is
 * tapped. initView inflates the layout, fills the grid with string ids from mItems through the
 * inner GridAdapter, and registers this view as the click listener. The adapter splits the grid
 * into two header groups and pairs each position with the same index in mItems and mIcons.
 * onItemClick maps the tapped position to an activity and extras, logs the tap, starts the
 * activity if one was chosen, and then clicks the parent layout.
 */
package com.callanix.talent.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.addintimer.AudioRecordTimer;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.zalvedor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

public class ClockMethodSelectionView extends LinearLayout implements AdapterView.OnItemClickListener {

  /**
   * Kept from the constructor and used for inflating, reading strings and starting activities;
   * both constructors set it before initView runs.
   */
  private Context mContext;
  private GridView mGridView;
  /**
   * Grid position n shows mItems[n], and onItemClick's switch uses the same index, so reordering
   * this array means reordering the switch cases and mIcons too.
   */
  private Integer[] mItems = new Integer[]{R.string.main_activity_add_clock_wakeup,
      R.string.main_activity_add_clock_countdown, R.string.main_activity_add_clock_template,
      R.string.main_activity_add_clock_quick_add, R.string.main_activity_add_clock_set_offline,
      R.string.main_activity_add_clock_set_wifi,
      R.string.main_activity_add_clock_set_2g_3g,
      R.string.main_activity_add_clock_set_bluetooth,
      R.string.main_activity_add_clock_send_message,
      R.string.main_activity_add_clock_call, R.string.main_activity_add_clock_open_web,
      R.string.main_activity_add_clock_open_app,
      R.string.main_activity_add_clock_open_fake_sms, R.string.main_activity_add_clock_add_photo,
      R.string.main_activity_add_clock_record,
      R.string.main_activity_add_clock_open_fake_call,
      };
  /**
   * Seventeen icons, one more than mItems, so the last one is never shown.
   */
  private int[] mIcons = new int[]{
      R.drawable.activity_clock_main_add_clock_wakeup_icon,
      R.drawable.activity_clock_main_add_clock_countdown_icon,
      R.drawable.activity_clock_main_add_clock_template_icon,
      R.drawable.activity_clock_main_add_clock_user_defined_icon,
      R.drawable.activity_clock_main_add_clock_offline_icon,
      R.drawable.activity_clock_main_add_clock_wifi_icon,
      R.drawable.activity_clock_main_add_clock_mobile_data_icon,
      R.drawable.activity_clock_main_add_clock_bluetooth_icon,
      R.drawable.activity_clock_main_add_clock_message_icon,
      R.drawable.activity_clock_main_add_clock_call_icon,
      R.drawable.activity_clock_main_add_clock_web_icon,
      R.drawable.activity_clock_main_add_clock_app_icon,
      R.drawable.activity_clock_main_add_clock_fake_msm_icon,
      R.drawable.activity_clock_main_add_clock_photo_icon,
      R.drawable.activity_clock_main_add_clock_record_icon,
      R.drawable.activity_clock_main_add_clock_fake_call_icon,
      R.drawable.activity_clock_main_add_clock_sence_icon,
      };

  /**
   * Both constructors do the same work; this one is for code that creates the view with an
   * Activity, and the other is for inflation from XML.
   */
  public ClockMethodSelectionView(Activity context) {
    super(context);
    mContext = context;
    initView();
  }

  public ClockMethodSelectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initView();
  }

  private void initView() {
    LayoutInflater.from(mContext).inflate(R.layout.view_clock_method_selection, this);
    mGridView = (GridView) findViewById(R.id.asset_grid);
    // The listener is set before the adapter; both only need to be in place before the user can
    // tap.
    mGridView.setOnItemClickListener(this);
    mGridView.setAdapter(new GridAdapter(mContext, mItems, R.layout.view_clock_method_selection_header, R.layout.view_clock_method_selection_item));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = null;
    // Positions 0 to 3 open dedicated screens and log their own start events. Positions 4 to 15
    // all open ClockAddEditActivity and differ only in the timer type extra.
    switch (position) {
      case 0: {
        ClockEventManager.getInstatnce().EventAddClockStartWakeup();
        intent = new Intent(mContext, ClockAddTemplateActivity.class);
        // Wakeup reuses the template screen, and this flag tells it which group to open.
        intent.putExtra("INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", true);
        break;
      }
      case 1: {
        ClockEventManager.getInstatnce().EventAddClockStartCountdown();
        intent = new Intent(mContext, ClockAddCountDownActivity.class);
        break;
      }
      case 2: {
        ClockEventManager.getInstatnce().EventAddClockStartTemplate();
        intent = new Intent(mContext, ClockAddTemplateActivity.class);
        break;
      }
      case 3: {
        ClockEventManager.getInstatnce().EventAddClockStartCustom();
        intent = new Intent(mContext, ClockAddEditActivity.class);
        break;
      }
      case 4: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "offline");
        break;
      }
      case 5: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "wifi");
        break;
      }
      case 6: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "mobile_connected");
        break;
      }
      case 7: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "bluetooth");
        break;
      }
      case 8: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "message");
        break;
      }
      case 9: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "call");
        break;
      }
      case 10: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "web");
        break;
      }
      case 11: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "app");
        break;
      }
      case 12: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "fake_sms");
        break;
      }
      case 13: {
        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "camera");
        break;
        
      }
      case 14: {
            // Recording needs checkRecordTalent to pass. If it returns false, no intent is built,
            // but the click is still logged and the parent is still clicked below.
            if (AudioRecordTimer.checkRecordTalent(mContext)) {
                intent = new Intent(mContext, ClockAddEditActivity.class);
                intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "audio_record");
            }
        break;
      }
      case 15: {
        intent = new Intent(mContext,ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE","fake_call");
      
        break;
      }
    }

    // Runs for every position, including a record tap that opened nothing, and logs the item's
    // display text rather than its index.
    ClockEventManager.getInstatnce().EventAddClockClick(mContext.getString(mItems[position]));

    // The null check covers both the failed record check and any position without a case.
    if (intent != null) {
      mContext.startActivity(intent);
    }

    ((LinearLayout) getParent()).performClick();
  }

  /**
   * Adds two-group headers, icons and divider lines on top of the library's array adapter.
   */
  class GridAdapter<T> extends StickyGridHeadersSimpleArrayAdapter<T> {

    public GridAdapter(Context context, T[] items, int headerResId, int itemResId) {
      super(context, items, headerResId, itemResId);
    }

    /**
     * Positions 0 to 3 share header 0 and positions 4 and up share header 1. For example, position
     * 3 gives 0 and position 4 gives 1.
     */
    public long getHeaderId(int position) {
      return position > 3 ? 1 : 0;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      View v = super.getHeaderView(position, convertView, parent);
      // Only a position of 0 or less gets an invisible header; every other position gets a visible
      // one. Both cases receive the same title and colour.
      if (position <= 0) {
        v.setVisibility(View.INVISIBLE);
      } else {
        v.setVisibility(View.VISIBLE);
      }
      HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
      holder.textView.setText(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_title_alert_on_time));
      
      ColorStateList csl =  ZalveDorApp.getContext().getResources().getColorStateList(R.color.gray_deep_new_design);
        // The colour is applied only when the lookup returns a list, so otherwise the text keeps
        // its layout colour.
        if(csl != null)
            holder.textView.setTextColor(csl);
      
      return v;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View v = super.getView(position, convertView, parent);
      ViewHolder holder = (ViewHolder) v.getTag();
      // The items are string ids; the base adapter would show them as numbers.
      holder.textView.setText(mItems[position]);
      // The bounds check keeps a position beyond mIcons from indexing past the array; such a
      // position gets no top drawable.
      if(mIcons.length > position) {
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, mIcons[position], 0, 0);
      } else {
        // Clearing the drawable matters because a recycled view may still carry another item's
        // icon.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
     
      View leftLine = (View) (v.findViewById(R.id.line2));
      View bottomLine = (View) (v.findViewById(R.id.line));
      
      // Hides line2 on positions 3, 7, 11 and 15. For position 7, (7 + 1) % 4 is 0, so the line is
      // gone.
      if ((position + 1) % 4 == 0) {
        leftLine.setVisibility(View.GONE);
      } else {
        leftLine.setVisibility(View.VISIBLE);
      }
      
        // Only positions 4 through 11 show the bottom line. Position 12 and later hide it, as do
        // positions 0 to 3.
        if (position > 3 && position < 12) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
      
      return v;
    }
  }
}
