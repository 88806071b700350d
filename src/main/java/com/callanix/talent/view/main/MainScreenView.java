/*
 * A LinearLayout that lists upcoming clocks in a sticky-header list whose first row is an analog
 * dial, with a footer shown only when the list is empty and a calendar panel that slides down over
 * the list. initView inflates the layout and wires the list, adapter, calendar and button
 * listeners. onResume reloads clocks through ThreadDispatcher, then rebuilds the date-to-clock
 * map, adapter data, calendar and footer. A Handler tick redraws the dial and rows once a second
 * until onPause. The calendar layout's top margin records its state: negative means hidden and
 * zero means shown, and both calendar buttons toggle on that value.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.WeatherOneDay;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.control.clock.AnalogClockView;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.main.adapter.MainListAdapter;
import com.callanix.talent.view.settings.SettingHelpActivity;
import com.zalvedor.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MainScreenView extends LinearLayout {
    public static final String LOG_TAG = "MainScreenView";

    private StickyListHeadersListView mStickyListView = null;

    private RelativeLayout mMainScreenLayout;
    private View mParentLayout;

    private MainListAdapter mMainClocksListAdapter;
    private MainScreenListViewFooterView mFooterLayout;
    private MainListAdapter.OnCalendarButtonClickListener mFooterCalendarButtonClickListener;

    /**
     * Quintic ease-out: f(t) = (t-1)^5 + 1, so f(0)=0, f(0.5)=0.96875 and f(1)=1, meaning almost
     * all the motion happens early. Only showCalendar sets it; the hide animation sets no
     * interpolator or duration.
     */
    private static final Interpolator sInterpolator = new Interpolator() {

        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    private List<Clock> mClocksList;
    private AnalogClockView mAnalogClockView;
    private ZalveDorMainActivity mZalveDorMainActivity;

    private LinearLayout mCalendarLayout;
    private CalendarView mCalendarView;
    /**
     * Key is a clock's local year-month-day string, value is the first clock of that day in list
     * order; rebuilt by addTimeViewClocks and handed to CalendarView.
     */
    private HashMap<String, Clock> mDateClockMap = new HashMap<String, Clock>();
    /**
     * Written by showCalendar before its animation starts and read when the animation ends, so the
     * calendar opens on the chosen clock's day.
     */
    private Date mCalendarDate;
    private CalendarListener mCalendarListener;

    public MainScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Intents, the adapter, the dial and the calendar are all built from
        // mZalveDorMainActivity, so the hosting context is expected to be a ZalveDorMainActivity;
        // otherwise the field stays null.
        if (context instanceof ZalveDorMainActivity) {
            mZalveDorMainActivity = (ZalveDorMainActivity) context;
        }
        initView();
    }

    public MainScreenView(ZalveDorMainActivity context) {
        super(context);
        mZalveDorMainActivity = context;
        initView();
    }

    public void setCalendarListener(CalendarListener l) {
        mCalendarListener = l;
    }

    /**
     * Set by onResume and onPause; the tick reads it to decide whether to keep rescheduling
     * itself.
     */
    private boolean isInBackground;

    /**
     * A new Handler binds to the calling thread's Looper, so this must run on the main thread; the
     * tick is posted at once and then reposts itself every 1000 ms. Called from initClocksListView
     * and onResume.
     */
    public void runCountDownTimer() {
        tickHandler = new Handler();
        tickHandler.post(tickRunnable);
    }

    public void onResume() {
        // Cleared before the tick is posted so that the first tick does its work and keeps the
        // chain going.
        isInBackground = false;
        refreshClocksListView();
        runCountDownTimer();
    }

    public void onPause() {
        // A tick already running sees this flag and stops reposting, while removeCallbacks drops
        // any tick still queued on the current handler.
        isInBackground = true;
        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickRunnable);
        }
    }

    private Handler tickHandler;
    private Runnable tickRunnable = new Runnable() {

        public void run() {
            // Once a tick finds the view in the background it does not repost, so the chain ends
            // until runCountDownTimer is called again.
            if (!isInBackground) {
                mAnalogClockView.refresh();
                // Rebinding every row each second lets time-dependent rows show current values.
                mMainClocksListAdapter.notifyDataSetChanged();
                if (tickHandler != null) {
                    tickHandler.postDelayed(tickRunnable, 1000);
                }
            }
        }
    };

    private void initView() {
        // Inflation into this view happens only once, since the parent layout is kept after the
        // first pass.
        if (mParentLayout == null) {
            mParentLayout = LayoutInflater.from(getContext()).inflate(
                    R.layout.activity_clock_talent_main, this);
        }
        ClockDateTime clockDateTime = new ClockDateTime();

        StringBuffer monthDate = new StringBuffer();
        monthDate.append(Integer.toString(clockDateTime.getLocalMonth()));
        monthDate.append(ZalveDorApp.getStringByResId(R.string.str_time_month));
        monthDate.append(Integer.toString(clockDateTime.getLocalDay()));
        monthDate.append(ZalveDorApp.getStringByResId(R.string.str_time_day));
        initClocksListView();
    }

    public void initClocksListView() {
        // The date map must be filled here, before CalendarView is created below with that map.
        mClocksList = ClocksManager.getInstance().getFutureClockList();
        addTimeViewClocks(mClocksList);
        mMainScreenLayout = (RelativeLayout) findViewById(R.id.main_activity_main_screen_content_layout);
        mStickyListView = (StickyListHeadersListView) findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
        mAnalogClockView = new AnalogClockView(mZalveDorMainActivity, this, mStickyListView);
        // The dial is added as a header before setAdapter, which ListView required on older
        // platform versions; this makes it row 0 and shifts every clock row by one.
        mStickyListView.addHeaderView(mAnalogClockView, null, false);
        // At this point mFooterCalendarButtonClickListener is still null, so this first footer
        // gets its listener later in this method.
        setFooterLayoutVisable();

        mStickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the analog clock header added in initClocksListView, so list rows
                // start at 1 and map to index position - 1. A tap on the footer opens no clock.
                if (position > mClocksList.size()) {
                    return;
                }
                Clock clock = mClocksList.get(position - 1);
                // Checks run in this order: history clocks open the detail screen, then a clock
                // with the fixed help name opens help, then type 0 opens the editor in edit mode,
                // and any other type opens the countdown editor. Only the detail and editor
                // screens set the push-up transition.
                if (clock instanceof HistoryClock) {
                    Intent intent = new Intent(mZalveDorMainActivity, ClockShowActivity.class);
                    intent.putExtra("ClockDetailActivity.KEY_HISTORY_CLOCK_UU_ID", clock.id);
                    mZalveDorMainActivity.startActivity(intent);
                    mZalveDorMainActivity.overridePendingTransition(R.anim.anim_common_push_up_in, R.anim.anim_common_fade_out);
                } else if ("闹钟达人帮助".equals(clock.getClockName())) {
                    Intent intent = new Intent(mZalveDorMainActivity, SettingHelpActivity.class);
                    intent.putExtra("INTENT_KEY_OPEN_FROM_VIEW_CLOCK_DETAIL", true);
                    intent.putExtra("INTENT_KEY_HELP_CLOCK_UUID", clock.id);
                    mZalveDorMainActivity.startActivity(intent);
                } else if (clock.getClockType() == 0) {
                    Intent intent = new Intent(mZalveDorMainActivity, ClockAddEditActivity.class);
                    intent.putExtra("EXTRA_KEY_CLOCK_ID", clock.getClockIdStr());
                    intent.putExtra("EXTRA_KEY_CLOCK_GROUP_NAME", clock.getClockGroupName());
                    intent.setAction("INTENT_ACTION_EDIT_CLOCK");
                    mZalveDorMainActivity.startActivity(intent);
                    mZalveDorMainActivity.overridePendingTransition(R.anim.anim_common_push_up_in, R.anim.anim_common_fade_out);
                } else {
                    Intent intent = new Intent(mZalveDorMainActivity, ClockAddCountDownActivity.class);
                    intent.putExtra("EXTRA_KEY_CLOCK_ID", clock.getClockIdStr());
                    mZalveDorMainActivity.startActivity(intent);
                }
            }
        });

        /***点击Header时的事件***/
        mStickyListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                    boolean currentlySticky) {
                Log.v(LOG_TAG, "onHeaderClick");
            }

        });

        // The adapter receives the same list reference held in mClocksList.
        mMainClocksListAdapter = new MainListAdapter(mZalveDorMainActivity, mClocksList);
        mStickyListView.setAdapter(mMainClocksListAdapter);

        mCalendarLayout = (LinearLayout) mParentLayout.findViewById(R.id.my_calendar_layout);
        // The calendar view gets the date map built at the top of this method.
        mCalendarLayout.addView(mCalendarView = new CalendarView(mZalveDorMainActivity, mDateClockMap));
        mCalendarView.setCalendarViewListener(new CalendarView.CalendarViewListener() {

            @Override
            public void pre() {
                // pre, next and hiddenCalendar call mCalendarListener without a null check, so
                // setCalendarListener must be called before the user can page or close the
                // calendar.
                mCalendarListener.pre();
            }

            @Override
            public void next() {
                mCalendarListener.next();
            }

            @Override
            public void onClick(Clock clock) {
                // For a clock missing from mClocksList, indexOf returns -1 and the selection
                // becomes row 0, the dial; a clock at index 2 selects row 3.
                if (clock != null) {
                    // The dial is row 0 of the list, so a clock's row is its index plus one.
                    int index = mClocksList.indexOf(clock);
                    mStickyListView.requestFocusFromTouch();
                    mStickyListView.setSelection(index + 1);
                }
            }
        });

        mMainClocksListAdapter.setOnCalendarButtonClickListener(new MainListAdapter.OnCalendarButtonClickListener() {

            @Override
            public void OnClick(View v, int position) {
                final int p = position;
                // The margin shows the panel's state: below zero it is hidden, so this click opens
                // it at the tapped row's clock date; otherwise it closes.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarLayout.getLayoutParams();
                if (layoutParams.topMargin < 0) {
                    mMainClocksListAdapter.displayCloseCalendar(true);
                    showCalendar(p);
                } else {
                    mMainClocksListAdapter.displayCloseCalendar(false);
                    hiddenCalendar(p);
                }
            }
        });

        mFooterCalendarButtonClickListener = new MainListAdapter.OnCalendarButtonClickListener() {

            @Override
            public void OnClick(View v, int position) {
                // Same toggle as the adapter's button. The footer is visible only when the list is
                // empty, so showCalendar falls back to today's date here.
                final int p = position;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarLayout.getLayoutParams();
                if (layoutParams.topMargin < 0) {
                    mMainClocksListAdapter.displayCloseCalendar(true);
                    showCalendar(p);
                } else {
                    mMainClocksListAdapter.displayCloseCalendar(false);
                    hiddenCalendar(p);
                }
            }
        };
        // Gives the first footer the listener that did not exist when it was created; footers
        // built later get it in setFooterLayoutVisable.
        mFooterLayout.setOnCalendarButtonClickListener(mFooterCalendarButtonClickListener);

        runCountDownTimer();
    }

    public void hiddenCalendar(final int position) {
        // Notifies the host before the slide starts.
        mCalendarListener.hidden();
        // Slides up by the panel's own height, for example from 0 to -400 px for a 400 px panel.
        TranslateAnimation topLayoutAnimation = new TranslateAnimation(0, 0, 0, -mCalendarLayout.getHeight());
        topLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, so the final margin is set here to
                // make the panel's layout match the last frame. The negative margin also marks the
                // panel as hidden for the next toggle.
                mCalendarLayout.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarLayout
                        .getLayoutParams();
                layoutParams.topMargin = -mCalendarLayout.getHeight();
                mCalendarLayout.setLayoutParams(layoutParams);
                mAnalogClockView.show();
            }

        });

        mCalendarLayout.startAnimation(topLayoutAnimation);
    }

    public void showCalendar(final int position) {
        if (mClocksList != null && !mClocksList.isEmpty()) {
            // When the list is not empty, position must be a valid index into mClocksList; the
            // calendar opens on that clock's local alert date.
            Clock clock = mClocksList.get(position);
            mCalendarDate = clock.getClockAlertTime().getLocalCalendar().getTime();
        } else {
            mCalendarDate = new Date();
        }
        if (mCalendarListener != null) {
            // Unlike hiddenCalendar, this null-checks the listener before telling the host which
            // date is shown.
            mCalendarListener.show(mCalendarDate);
        }

        // Starting from a hidden margin of minus the height, moving down by the height ends at
        // margin 0, for example from -400 px to 0.
        TranslateAnimation topLayoutAnimation = new TranslateAnimation(0, 0, 0, mCalendarLayout.getHeight());
        topLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				mCalendarLayout.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarLayout
				        .getLayoutParams();
				layoutParams.topMargin = 0;
				mCalendarLayout.setLayoutParams(layoutParams);
                // The date is shown only after the margin is final, so the panel is in place when
                // the calendar switches months.
                mCalendarView.showDate(mCalendarDate);
            }
        });
        topLayoutAnimation.setInterpolator(sInterpolator);
        topLayoutAnimation.setDuration(300);

        mCalendarLayout.startAnimation(topLayoutAnimation);

        /* 延迟后将列表滚动到所选位置并隐藏表盘 */
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mStickyListView.clearFocus();
                mStickyListView.requestFocusFromTouch();
                // Adding one skips the dial row. The 200 ms delay fires before the 300 ms slide
                // finishes, so the list scrolls and the dial hides while the panel is still
                // moving.
                mStickyListView.setSelection(position + 1);
                mAnalogClockView.hidden();
            }
        }, 200);
    }

    /**
     * Loads clocks and handles "new" marks in the background. If the app-wide new-clock flag is
     * set, only the flag is reset and the marks stay for this display; otherwise every clock still
     * marked new is unmarked and saved with update().
     */
    public void refreshClocksListView() {
        // Carries the loaded list from the background work to the main-thread work.
        final AtomicReference<List<Clock>> loaded = new AtomicReference<List<Clock>>();
        new ThreadDispatcher().run(new ThreadDispatcher.BackgroundWork() {

            @Override
            public void run() {
                List<Clock> clocksList = ClocksManager.getInstance().getFutureClockList();
                if (ZalveDorApp.isHasNewAddedClock()) {
                    ZalveDorApp.setHasNewAddedClock(false);
                } else {
                    for (Clock clock : clocksList) {
                        if (clock.isNewAdded()) {
                            clock.setIsNewAdded(false);
                            clock.update();
                        }
                    }
                }
                loaded.set(clocksList);
            }

        }, new ThreadDispatcher.MainThreadWork() {

            @Override
            public void run() {
                // Also rebuilds the date map before the calendar is refreshed.
                refreshClocksListView(loaded.get());
                mMainClocksListAdapter.setClockList(mClocksList);
                // Redraws the calendar only when its layout is visible.
                refreshCalendar(mClocksList);
                // Rebuilds the footer so that its visibility matches the emptiness of the new
                // list.
                setFooterLayoutVisable();
            }
        });
    }

    /* 设置ListView Footer布局 */
    private void setFooterLayoutVisable() {
        // Each call replaces the previous footer with a fresh one.
        mStickyListView.removeFooterView(mFooterLayout);
        mFooterLayout = new MainScreenListViewFooterView(this);
        // Each new footer gets the calendar button listener of the first.
        mFooterLayout.setOnCalendarButtonClickListener(mFooterCalendarButtonClickListener);
        mFooterLayout.setFocusable(false);
        mStickyListView.addFooterView(mFooterLayout);
        // The footer appears only for a null or empty list; with any clocks it is GONE and takes
        // no space.
        if (mClocksList == null || mClocksList.isEmpty()) {
            mFooterLayout.setVisibility(View.VISIBLE);
        } else {
            mFooterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the list divider and background between dimmed and normal resources, then passes
     * the same flag to the activity's title bar, the adapter and the footer so that all of them
     * dim together.
     */
    public void displayMaskLayer(boolean isDisplayMaskLayer) {
        if (isDisplayMaskLayer) {
            mStickyListView.setDivider(getResources().getDrawable(R.drawable.common_divider_line_gray_transparent));
            mMainScreenLayout.setBackgroundColor(getResources().getColor(R.color.gray_transparent));
        } else {
            mStickyListView.setDivider(getResources().getDrawable(R.drawable.common_list_view_divide));
            mMainScreenLayout.setBackgroundColor(getResources().getColor(R.color.gray_normal_new_design));
        }
        mZalveDorMainActivity.displayTopLayerTitleBarMaskLayer(isDisplayMaskLayer);
        mMainClocksListAdapter.displayMaskLayer(isDisplayMaskLayer);
        mFooterLayout.displayMaskLayer(isDisplayMaskLayer);
    }

    /**
     * Replaces the list and rebuilds the date map but does not touch the adapter; the caller must
     * also pass the list to setClockList, as refreshClocksListView() does.
     */
    public void refreshClocksListView(List<Clock> clocksList) {
        mClocksList = clocksList;
        addTimeViewClocks(mClocksList);
    }

    public void refreshMainscreenWeather() {
        WeatherDbUtils weatherDataSource = WeatherDbUtils.getInstance(getContext());
        // Reads the weather record stored for the current moment and hands it to the dial.
        WeatherOneDay weather = weatherDataSource.getWeatherByDateTime(ClockDateTime.now());
        mAnalogClockView.setWeather(weather);
    }

    public void refreshCalendar(List<Clock> clocksList) {
        if (mCalendarLayout.getVisibility() == View.VISIBLE) {
            // Redraws from mDateClockMap, which was rebuilt when the list was last replaced.
            mCalendarView.refresh(mDateClockMap);
        }
    }

    public void scrollListToPosition(int postion) {
        // This is a raw list row, so 0 is the dial and clock index i is row i + 1.
        mStickyListView.setSelection(postion);
    }

    public Bitmap getDrawCacheBitmap() {
        // RGB_565 drops alpha and uses 2 bytes per pixel. createBitmap rejects a zero width or
        // height, so this works only after the view has been laid out.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        draw(c);
        return b;
    }

    public void startAddClockViewAnimation(boolean isAddClockViewScrollIn) {
    }

    private void addTimeViewClocks(List<Clock> clocksList) {
        // Keeps only the first clock per local day in list order: with clocks at 08:00 and 09:00
        // on the same day, listed in that order, the day maps to the 08:00 clock.
        mDateClockMap.clear();
        for (Clock clock : clocksList) {
            ClockDateTime dateTime = clock.getClockAlertTime();
            String dateString = dateTime.getLocalYearMonthDayStr();
            if (!mDateClockMap.containsKey(dateString)) {
                mDateClockMap.put(dateString, clock);
            }
        }
    }

    /**
     * Callbacks to the host: pre and next come from calendar paging, show receives the date when
     * the panel opens, and hidden fires when it starts to close.
     */
    public interface CalendarListener {
        void pre();

        void next();

        void show(Date date);

        void hidden();
    }

    /**
     * Forwards paging from the calendar control view straight to the calendar view.
     */
    public CalendarControlView.CalendarControlListener CalendarControlListener = new CalendarControlView.CalendarControlListener() {

        @Override
        public void pre() {
            mCalendarView.pre();
        }

        @Override
        public void next() {
            mCalendarView.next();
        }
    };

    /**
     * Orders clocks by ascending local alert time in milliseconds.
     */
    static class SortByAlertTime implements Comparator<Clock> {
        @Override
        public int compare(Clock o1, Clock o2) {
            long t1 = o1.getClockAlertTime().getLocalTimeInMillis();
            long t2 = o2.getClockAlertTime().getLocalTimeInMillis();
            // Compares directly rather than returning t1 - t2 cast to int, which could overflow
            // for far-apart times; for example 1000 versus 2000 gives -1.
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }

    }
}
