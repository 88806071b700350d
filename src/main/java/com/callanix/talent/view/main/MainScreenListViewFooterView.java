/*
 * Footer of the main clock list that shows today's date (day, weekday, month and year, a day-span
 * label and the Chinese lunar date) with an add-clock button and a calendar toggle button. The
 * constructor inflates the layout, finds the views and calls refresh. Owners call refresh again to
 * redraw the date and apply a new calendar button state. The calendar button forwards taps to a
 * listener the owner registers. displayMaskLayer shows or hides the gray top layer.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.main.adapter.MainListAdapter;
import com.zalvedor.R;

public class MainScreenListViewFooterView extends RelativeLayout{
  public static final String LOG_TAG = MainScreenListViewFooterView.class.getSimpleName();

  private TextView mDayView;
  private TextView mDateView;
  private TextView mDayFlagView;
  private TextView mChinaDateView;
  private TextView mWeekView;
  private Button mAddClockButton;
  private Button mOpenCalendarButton;
  private View mView;
  private TextView mTopGrayLayer;
  /**
   * Chooses the calendar button's image. It is read only in refresh, so a change shows after the
   * next refresh.
   */
  private boolean mDisplayCloseCalendar;
  private MainListAdapter.OnCalendarButtonClickListener mOnCalendarButtonClickListener;

  /**
   * Only the context is taken from mainScreenView; no reference to it is kept.
   */
  public MainScreenListViewFooterView(MainScreenView mainScreenView) {
    super(mainScreenView.getContext());

    initView(mainScreenView.getContext());
  }

  private void initView(Context context) {
    // mView is always null on the call from the constructor, so the layout is inflated once and
    // attached to this view.
    if(mView == null)
        mView = LayoutInflater.from(context).inflate(R.layout.activity_clock_talent_main_clocks_list_footer, this);

    mDayView = (TextView) mView.findViewById(R.id.main_list_footer_day);
    mDateView = (TextView) mView.findViewById(R.id.main_list_footer_date);
    mDayFlagView = (TextView) mView.findViewById(R.id.main_list_footer_date_flag);
    mChinaDateView = (TextView) mView.findViewById(R.id.main_list_footer_china_date);
    mWeekView = (TextView) mView.findViewById(R.id.main_list_footer_week);
    mAddClockButton = (Button) mView.findViewById(R.id.main_list_footer_save_clock_button);
    mTopGrayLayer = (TextView)mView.findViewById(R.id.main_list_footer_top_layer_gray_mask_layer);
    mTopGrayLayer.setVisibility(View.GONE);

    // Any failure to load the font is swallowed, and the day text keeps its default typeface.
    try {
      mDayView.setTypeface(Typefaces.get(getContext(), "fonts/HelveticaNeueLTPro-Roman.otf"));
    } catch (Exception e) {
    }

    mAddClockButton.setBackgroundResource(R.drawable.common_big_button_yellow_backgournd_white_text_backgournd);
    mAddClockButton.setText(ZalveDorApp.getStringByResId(R.string.main_activity_footer_view_add_clock));

    mOpenCalendarButton = (Button)mView.findViewById(R.id.btn_open_c);
    mAddClockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the add screen with no timer-type extra.
        Intent addClockIntent = new Intent(getContext(), ClockAddEditActivity.class);
        getContext().startActivity(addClockIntent);
      }
    });
    refresh();
  }
  
  /**
   * Reads the current time on each call, so the text is correct only as of the last refresh.
   */
  public void refresh() {
    ClockDateTime displayTime = ClockDateTime.now();
    String today = ClockTimeUtils.getDaySpanString(displayTime);
    LunarDate lunar = ChineseCalendar.convertSolarToLunar(displayTime.getLocalYear(), displayTime.getLocalMonth(),
        displayTime.getLocalDay());
    int lunarMonth = lunar.iMonth;
    // Months above 12 are brought back into range by subtracting 12; for example, 14 becomes 2.
    // Months from 1 to 12 are kept as they are.
    if (lunarMonth > 12) {
      lunarMonth = lunarMonth - 12;
    } else {
      lunarMonth = lunar.iMonth;
    }
    int lunarDay = lunar.iDay;
    String temp = "农历" + LunarDate.getChineseMonth(lunarMonth) + LunarDate.getChineseDay(lunarDay);
    
    mDayFlagView.setText(today);
    mDayView.setText(displayTime.getLocalDayStr());
    mWeekView.setText(displayTime.getLocalWeekXingQiStr());
    mChinaDateView.setText(temp);
    mDateView.setText(displayTime.getLocalMonthYearString());
    // This picks the button image from the flag last set by displayCloseCalendar.
    mOpenCalendarButton.setBackgroundResource(mDisplayCloseCalendar? R.drawable.btn_close_calendar : R.drawable.btn_open_calendar);
    // A new click listener replaces the old one on every refresh. It reads
    // mOnCalendarButtonClickListener at tap time, so registering a listener after refresh still
    // takes effect.
    mOpenCalendarButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mOnCalendarButtonClickListener != null){
          // Always passes 0 as the second argument.
          mOnCalendarButtonClickListener.OnClick(v,0);
        }
      }
    });
  }

  /**
   * The gray layer starts hidden in initView and changes only here.
   */
  public void displayMaskLayer(boolean isDisplayMaskLayer){
    if(isDisplayMaskLayer){
      mTopGrayLayer.setVisibility(VISIBLE);
    }else{
      mTopGrayLayer.setVisibility(GONE);
    }
  }
  public void setOnCalendarButtonClickListener(MainListAdapter.OnCalendarButtonClickListener onCalendarButtonClickListener){
    this.mOnCalendarButtonClickListener=onCalendarButtonClickListener;
  }

  public void displayCloseCalendar(boolean isCloseCalendar) {
    this.mDisplayCloseCalendar = isCloseCalendar;
  }
}
