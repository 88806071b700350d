/*
 * Schedules, reschedules and retires alarm-clock records. Clocks live in a database table read and
 * written through a DbHelper, and each enabled future clock is registered with the Android
 * AlarmManager as a broadcast PendingIntent keyed by its id. Adding, enabling or updating a clock
 * first runs adjustClockTime to find the next occurrence that, less its ahead time, falls after
 * now, then saves and schedules it; disabling or deleting cancels the alarm. After a clock rings,
 * doneClock either moves a repeating clock on to its next time or turns a one-off clock into
 * history, and reSetAllClocks re-registers every active clock. One shared instance comes from
 * getInstance.
 */
package com.callanix.talent.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Reached through getInstance; the private constructor keeps callers from creating more instances,
 * so all callers share one DbHelper.
 */
public class ClocksManager {
    public static final String LOG_TAG = "ClocksManager";
    /**
     * Minutes by which Xiaomi devices shift non-countdown clocks: adjustClockTime moves "now"
     * forward by this much plus two seconds, and scheduleAlarmInAndroidSystem registers the alarm
     * this much earlier.
     */
    private static final int XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES = 1;
    /**
     * Holds the shared instance; it stays null until the first getInstance call.
     */
    public static ClocksManager mClocksManager = null;

    /**
     * Database access for Clock rows; the queries here filter and sort on the columns
     * alert_datetime, clock_group, from_same_group, is_enabled and _id.
     */
    private DbHelper<Clock> mClockDbHelper;

    private ClocksManager() {
        mClockDbHelper = new DbHelper<Clock>();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public synchronized static ClocksManager getInstance() {
        if (mClocksManager == null) {
            mClocksManager = new ClocksManager();
        }
        return mClocksManager;
    }

    /**
     * Action carried by every alarm broadcast and by the service intent used for overdue clocks;
     * removeAlarmFromAndroidSystem builds its intent with the same action so that its
     * PendingIntent matches the scheduled one.
     */
    public static final String CLOCK_ALERT_ACTION = "com.callanix.talent.clock.ClocksManager.CLOCK_ALERT_ACTION";
    public static final String CLOCK_ALERT_WILL_OPEN_DETAIL_PAGE = "com.callanix.talent.clock.ClocksManager.NEW_DETAIL_PAGE_WILL_OPEN_ACTION";

    /**
     * 获取将来闹钟列表，先取今日已经响过的闹钟，然后取未响的闹钟 ，然后合并
     */
    public List<Clock> getFutureClockList() {
        // 响过的闹钟
        List<HistoryClock> historyClock = HistoryClock.getTodayHistoryClockList();

        // 未响的闹钟
        List<Clock> clocks = mClockDbHelper.queryForAllOrderby(Clock.class, "alert_datetime", true);// 先获取所有的时间有效的未响Clock
        // Inserting at index 0 puts today's history clocks ahead of the pending ones, which stay
        // in ascending alert_datetime order; the history part keeps whatever order
        // getTodayHistoryClockList returns.
        clocks.addAll(0, historyClock);

        return clocks;
    }

    /**
     * 获取所有未响闹钟的列表,根据时间排序。
     *
     * @return 所有未响闹钟的列表,根据时间排序，isAsc为true时由小到大。
     */
    public List<Clock> getActiveClockList(boolean isAsc) {
        // isAsc is passed straight through as the sort direction on alert_datetime; true gives
        // earliest first, which is what reSetAllClocks asks for.
        return mClockDbHelper.queryForAllOrderby(Clock.class, "alert_datetime", isAsc);
    }

    public List<Clock> getAllClockListFromSameGroup(boolean isAsc, String groupTag) {
        return mClockDbHelper.queryForAll(Clock.class, "from_same_group", groupTag);
    }

    public List<Clock> getClockByClockGroupName(String clockGroupName) {
        return mClockDbHelper.queryForAllOrderby(Clock.class, "clock_group", clockGroupName,
                "alert_datetime", true);
    }

    /**
     * Renames a group by rewriting clock_group on every row that holds the old name; no alarm is
     * touched, because scheduling here depends only on the clock id and time.
     */
    public void updateClockGroupName(String oldGroupName, String newGroupName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("clock_group", newGroupName);
        mClockDbHelper.update(Clock.class, values, "clock_group", oldGroupName);
    }

    /**
     * Both fields must match, so only enabled clocks in the named group are counted.
     */
    public int getClockEnableCountByClockGroupName(String clockGroupName) {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("clock_group", clockGroupName);
        fields.put("is_enabled", true);
        return mClockDbHelper.countOfFields(Clock.class, fields);
    }

    /**
     * 重新设置所有有效的闹钟，并统计没有响的闹钟
     */
    public synchronized void reSetAllClocks(Context context, final String resetReason) {
        // nowTime is taken once, so every clock in the loop is compared against the same instant.
        // The real alert moment is the clock time minus the ahead time plus any alert-later
        // (snooze) offset.
        ClockDateTime nowTime = new ClockDateTime();
        List<Clock> clockList = getActiveClockList(true);
        MLog.v(LOG_TAG, "Begin Reset All Clocks! clockList: " + clockList.size());

        //统计一下没有响的闹钟个数
        int unAlertClockCount = 0;

        for (Clock clock : clockList) {
            long realClockTimeLong = clock.getClockTime().getLocalTimeInMillis() - clock.getAheadTime() + clock.getAlertLaterTime();
            long nowTimeLong = nowTime.getLocalTimeInMillis();

            // Passed clocks are skipped entirely: they are neither re-registered nor counted.
            if (!clock.isPassed()) {
                MLog.v(LOG_TAG, "Enabled, and not passed Clocks!");

                // 响铃时间已过
                if (nowTimeLong > realClockTimeLong) {
                    //1、该闹钟没有响
                    long minutes = (nowTimeLong - realClockTimeLong) / (60 * 1000);
                    // The delay is capped at 120 minutes before it is reported. Example: real
                    // alert 07:55 and now 08:03 gives 8 minutes; now 10:30 gives 155, which is
                    // reported as 120.
                    if (minutes > 120) minutes = 120;
                    // Only enabled clocks send the per-clock event, and a reset reason other than
                    // the four listed strings sends none.
                    if (clock.isEnabled()) {
                        //1、统计没有响的闹钟分布事件
                        if ("no_alert_detect_boot".equals(resetReason)) {
                            ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_boot", minutes);
                        } else if ("no_alert_detect_appupdate_install".equals(resetReason)) {
                            ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_appupdate_install", minutes);
                        } else if ("no_alert_detect_time".equals(resetReason)) {
                            ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_time", minutes);
                        } else if ("no_alert_detect_appstart".equals(resetReason)) {
                            ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_appstart", minutes);
                        }
                    }

                    //2、移除AlarmMnager，并向service发送请求重新设置该闹钟
                    removeAlarmFromAndroidSystem(context, clock.getId());
                    // A clock at most ten minutes overdue is rung now by starting
                    // ClockReceiverService with the alert action and the clock id, the same extra
                    // a scheduled broadcast carries. Later or disabled clocks go through
                    // reSetClock, which moves them to their next occurrence or into history. In
                    // both cases the alarm was cancelled just before, so no stale registration is
                    // left.
                    if (minutes <= 10 && clock.isEnabled()) {
                        //没关闭10分钟内的，需要再次响起
                        // 启动服务
                        Intent serviceIntent = new Intent(context, ClockReceiverService.class);
                        serviceIntent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.getId());
                        serviceIntent.setAction(ClocksManager.CLOCK_ALERT_ACTION);
                        context.startService(serviceIntent);
                    } else {
                        reSetClock(context, clock);
                    }
                    // Every overdue, not-passed clock is counted, whether enabled or not.
                    unAlertClockCount++;
                } else {
                    //2、重新设置闹钟
                    removeAlarmFromAndroidSystem(context, clock.getId());
                    // A clock not yet due is cancelled and registered again, which re-creates its
                    // AlarmManager entry at the stored time.
                    reSetClock(context, clock);
                }
            }
        }
        // The per-user event fires at most once per reset, only when at least one clock was
        // overdue, with the overdue count as its value.
        if (unAlertClockCount > 0) {
            //3、统计没有响的用户分布事件
            if ("no_alert_detect_boot".equals(resetReason)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_boot", unAlertClockCount);
            } else if ("no_alert_detect_appupdate_install".equals(resetReason)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_appstart", unAlertClockCount);
            } else if ("no_alert_detect_time".equals(resetReason)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_appupdate_install", unAlertClockCount);
            } else if ("no_alert_detect_appstart".equals(resetReason)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_time", unAlertClockCount);
            }
        }

        // The main screen list is refreshed once after the loop, because reSetClock may have moved
        // clocks into history or to new times.
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        MLog.v(LOG_TAG, "End Reset All Clocks!");
    }

    /**
     * 重新设置一个闹钟，复用该闹钟，不产生新的闹钟
     */
    public void reSetClock(Context mContext, Clock cl) {
        // Passed clocks are left alone. The alert moment is the clock time minus the ahead time
        // plus the snooze offset, and it is compared with the current UTC milliseconds.
        if (!cl.isPassed()) {

            // 不考虑chineseCalendar，计算闹钟响铃时间
            long realClockTimeLong = cl.getClockTime().getLocalTimeInMillis() - cl.getAheadTime() + cl.getAlertLaterTime();
            long utcNow = ClockDateTime.now().getUTCTimeInMillis();
            if (realClockTimeLong > utcNow) {// 闹钟响铃时间在未来
                scheduleAlarmInAndroidSystem(mContext, cl);
            } else {// 闹钟响铃过，该定下次闹钟了
                // The snooze offset is cleared before the clock moves on, so the next occurrence
                // is not shifted by an old snooze.
                cl.setAlertLaterTime(0);
                String cycleType = cl.getCycleType();
                if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {// 不重复的只响一次，移入历史
                    removeAlarmFromAndroidSystem(mContext, cl.id);
                    HistoryClock c = new HistoryClock(cl);
                    // Clears the id copied from the clock before the history record is saved. The
                    // clock row is removed afterwards, and its alarm was cancelled first so
                    // nothing fires for a deleted row.
                    c.id = 0;
                    c.createOrUpdate();
                    cl.remove();
                } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)
                        || ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)) {
                    // Repeating types go through updateClock, which moves the time to the next
                    // future occurrence, saves it and schedules it. A cycle type matching none of
                    // the listed strings is left unchanged and is not scheduled.
                    updateClock(mContext, cl);
                }
            }
        }

    }

    /**
     * 通过ID获取唯一一个Clock
     *
     * @return 一个Clock或者null
     */
    public Clock getClockById(int id) {
        // Looks up the clock by primary key; deleteClock(Context, int) passes the result on even
        // when it is null.
        return mClockDbHelper.query(Clock.class, id);
    }

    /**
     * 获取未响且上线的最早响的一个Clock
     *
     * @return 上线并未响且应该最先响应的闹钟
     */
    public Clock getNextEnabledClock() {
        // Asks the helper for an enabled clock, ordered by alert_datetime ascending;
        // getNextUnAlertClock checks the clock it returns.
        return mClockDbHelper.queryForKey(Clock.class, "is_enabled", true, "alert_datetime", true);
    }

    /**
     * 获取已到响铃时间但还没有响的最早的一个启用的Clock
     *
     * @return 响铃时间已到且未响的启用闹钟，没有时为null
     */
    public Clock getNextUnAlertClock() {
        // Clocks that have rung are moved to history or on to their next time, so the earliest
        // enabled clock is the only one that can be due.
        Clock clock = getNextEnabledClock();
        // A clock is returned only when it is not passed and its alert time is at or before now.
        // An enabled clock that is still in the future, or no enabled clock at all, gives null.
        if (clock != null && !clock.isPassed()
                && clock.getClockAlertTime().getUTCTimeInMillis() <= new ClockDateTime().getUTCTimeInMillis()) {
            return clock;
        }
        return null;
    }

    /**
     * 获取未响的最早响的一个Clock,不考虑是否已经启用，慎用！
     *
     * @return 未响且应该最先响应的闹钟
     */
    public Clock getNextClockNotCheckEnabled() {
        // Orders every row by alert_datetime ascending and takes the first, disabled clocks
        // included.
        return mClockDbHelper.queryForFirst(Clock.class, "alert_datetime", true);
    }

    public void addClockList(Context mContext, List<Clock> clocksList, String groupName, boolean isNeedStatistic) {
        // An empty group name or an empty list adds nothing. Each clock gets the group name and is
        // then added with isAdjustForNewAddedClock true, so adjustClockTime skips its Xiaomi shift
        // of the current time.
        if (StrUtils.isEmpty(groupName) || clocksList.size() == 0) return;
        for (Clock clock : clocksList) {
            clock.setClockGroupName(groupName);
            addClock(mContext, clock, isNeedStatistic, true);
        }
    }

    public boolean isClockExist(int id) {
        // A clock exists when at least one row has this _id.
        return mClockDbHelper.countOfField(Clock.class, "_id", id) > 0;
    }

    /**
     * Adds or re-saves a clock at its next occurrence. adjustClockTime picks the time,
     * createOrUpdate stores the clock, and it is registered with AlarmManager unless that time has
     * already passed. doneClock also calls this, with statistics off, to move a repeating clock on
     * after it rings.
     */
    public void addClock(Context context, Clock clock, boolean isNeedStatistic, boolean isAdjustForNewAddedClock) {
        // 调整闹钟时间，重复闹钟时间调整为将来最近的时间
        ClockDateTime adjustedClockTime = adjustClockTime(clock.getClockName(), clock.getCycleType(), clock.getClockTime(), clock.getAheadTime(), clock.getTriggerDaysOfCycle(), clock.isChineseCalendarClock(), isAdjustForNewAddedClock);

        clock.setClockTime(adjustedClockTime);
        // The lunar date fields are recomputed from the adjusted time so that they match the solar
        // time.
        clock.setChineseDateTime(adjustedClockTime);// 计算农历闹钟时间

        // 调整后的时间已过去，记录为历史闹钟
        if (adjustedClockTime.getUTCTimeInMillis() < new ClockDateTime().getUTCTimeInMillis()) {
            // An adjusted time before now comes from a non-repeating clock set in the past, or
            // from any cycle type whose time the adjustment leaves unchanged. The clock row is
            // removed and the object becomes a HistoryClock, so createOrUpdate below writes a
            // history record and no alarm is set.
            clock.remove();
            clock = new HistoryClock(clock);
        }

        // 创建或更新闹钟
        Log.v("ClocksManager", "BroadcastRequestCode: " + clock.id);
        // Saving comes before scheduling because the alarm uses clock.id both as its request code
        // and as its extra.
        clock.createOrUpdate();
        Log.v("ClocksManager", "BroadcastRequestCode: " + clock.id + "   Schedule clock.");

        // 设置到系统中
        if (!(clock instanceof HistoryClock)) {
            scheduleAlarmInAndroidSystem(context, clock);

            // The schedule event is sent only for clocks that reach scheduling, which is why it
            // sits inside the non-history branch.
            if (isNeedStatistic) {
                // 闹钟添加到系统后统一打点
                HashMap<String, String> mHashMapTongji = new HashMap<>();
                mHashMapTongji.put("闹钟名称", clock.getClockName());
                ClockEventManager.getInstatnce().UmEvent("schedule_clock_to_system",
                        mHashMapTongji);
            }
        }

        // 闹钟统计相关方法
        if (isNeedStatistic) {
            // These add-clock events are sent for history clocks too. The sound event is sent only
            // when the sound's display name maps to a resource id above zero.
            ClockEventManager.getInstatnce().addClockEvent(3, "");

            ClockEventManager.getInstatnce().UMengEventAddClock(clock);
            String soundName = clock.getClockSoundFileName();
            int soundId = ClockSounds.getSoundRecourseIDByDisplayName(soundName);
            if (soundId > 0) {
                ClockEventManager.getInstatnce().UMengEventAddClockSound(soundName);
            }
        }
    }

    /**
     * 校正闹钟时间为未来时间
     *
     * @param clockName                闹钟名称
     * @param cycleType                重复类型
     * @param triggerDaysOfCycle       触发的星期几，多个时以'-'分隔
     * @param isChineseCalendar        是否还是阴历
     * @param isAdjustForNewAddedClock 是否是点击添加按钮的新添加. true: 是， false: 不是，更新的闹钟
     */
    public ClockDateTime adjustClockTime(String clockName, String cycleType,
                                         ClockDateTime clockDateTime, long aheadTime,
                                         String triggerDaysOfCycle, boolean isChineseCalendar,
                                         boolean isAdjustForNewAddedClock) {
        // nowTime is the reference instant for every branch. Each loop advances the candidate
        // until the candidate minus aheadTime is strictly after it, so an alert due exactly now is
        // pushed to the next occurrence.
        ClockDateTime nowTime = new ClockDateTime();

        // On Xiaomi devices, for clocks that are not newly added, now is moved forward by one
        // minute and two seconds. An occurrence whose alert falls in that window then counts as
        // passed and the next one is chosen, which matches the one-minute-early scheduling on
        // those devices. Countdown clocks keep the real now.
        if (!isAdjustForNewAddedClock && ZalveDorApp.isXiaomiDevice()) {//小米机器，非新添加的闹钟，将当前时间往后推一点
            if (!Clock.CLOCK_NAME_COUNTDOWN.equals(clockName)) {//倒计时闹钟不推后
                nowTime.addMinute(XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES);
                nowTime.addSecond(2);
            }
        }
        ClockDateTime futureTime = null;
        // A non-repeating clock keeps its own time even if that time is past; addClock then turns
        // it into history.
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {//不重复闹钟
            futureTime = clockDateTime;
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            // Daily: the candidate is today's date at the clock's hour and minute, with seconds at
            // zero. Example: clock 07:30, aheadTime ten minutes, now 07:25. 07:30 minus ten
            // minutes is 07:20, which is not after 07:25, so one day is added and tomorrow 07:30
            // is returned. sucess only decides whether the log line is written.
            ClockDateTime nextTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
            boolean sucess = false;
            while (nextTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                nextTime.addDay(1);
                sucess = true;
            }
            if (!sucess) {
                Log.e("Test", "AdjustClockTime: Not Adjust Next " + nextTime + " Now " + nowTime);
            }
            futureTime = nextTime;
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
            ClockDateTime nextTime = null;
            // Lunar yearly: the clock's solar date is turned into a lunar month and day, and the
            // first candidate is that lunar date in the current lunar year.
            if (isChineseCalendar) {
                LunarDate lunarDateClock = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
                LunarDate lunarDateNow = ChineseCalendar.convertSolarToLunar(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay());

                // A lunar month number above 12 is reduced by 12 for this first conversion only;
                // the loop below passes the month number unchanged.
                int i = lunarDateClock.iMonth <= 12 ? lunarDateClock.iMonth : lunarDateClock.iMonth - 12;
                SolarDate solarDateNext = ChineseCalendar.convertLunarToSolar(lunarDateNow.iYear, i, lunarDateClock.iDay);
                nextTime = new ClockDateTime(solarDateNext.iYear, solarDateNext.iMonth, solarDateNext.iDay, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);

                // Each pass tries the same lunar month and day one lunar year later than the last,
                // counting from the current lunar year plus one.
                int yearOffset = 1;
                while (nextTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                    solarDateNext = ChineseCalendar.convertLunarToSolar(lunarDateNow.iYear + yearOffset, lunarDateClock.iMonth, lunarDateClock.iDay);
                    nextTime = new ClockDateTime(solarDateNext.iYear, solarDateNext.iMonth, solarDateNext.iDay, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
                    yearOffset++;

                    //农历可能没有29，30号（比如某年2月），因此这里进行一下日期修正(修正为当月最后一天)
                    int iTotalLunarDays = ChineseCalendar.getLunarMonthDays(lunarDateNow.iYear + yearOffset - 1, lunarDateClock.iMonth);
                    // The month length is looked up for the year just converted; yearOffset has
                    // already been incremented, which is why one is subtracted. Example: a day-30
                    // clock that meets a 29-day lunar month is placed on day 29.
                    if (lunarDateClock.iDay > iTotalLunarDays) {
                        SolarDate modifySolarDate = ChineseCalendar.convertLunarToSolar(lunarDateNow.iYear + yearOffset - 1, lunarDateClock.iMonth, iTotalLunarDays);
                        nextTime = new ClockDateTime(modifySolarDate.iYear, modifySolarDate.iMonth, modifySolarDate.iDay, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
                    }
                }
            } else {
                // Solar yearly: the clock's month and day in the current year, moved forward one
                // year at a time.
                nextTime = new ClockDateTime(nowTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay(), clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);

                while (nextTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                    nextTime.addYear(1);
                }
            }
            futureTime = nextTime;
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
            if (isChineseCalendar) {
                LunarDate lunarDateClock = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
                LunarDate lunarDateNow = ChineseCalendar.convertSolarToLunar(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay());

                // Lunar monthly: the first candidate is the clock's lunar day in the current lunar
                // month.
                SolarDate solarDateNext = ChineseCalendar.convertLunarToSolar(lunarDateNow.iYear, lunarDateNow.iMonth, lunarDateClock.iDay);
                futureTime = new ClockDateTime(solarDateNext.iYear, solarDateNext.iMonth, solarDateNext.iDay, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);

                while (futureTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                    //这里如果每次直接加一个月的话，可能会出现跳月的情况，所以这里先加29天，再修正到闹钟的农历日
                    futureTime.addDay(29);
                    // Converting back shows which lunar year and month the 29-day step landed in,
                    // since a lunar month has either 29 or 30 days.
                    LunarDate lunarDate = ChineseCalendar.convertSolarToLunar(futureTime.getLocalYear(), futureTime.getLocalMonth(), futureTime.getLocalDay());
                    int lunarDayYearNew = lunarDate.iYear;
                    int lunarDayMonthNew = lunarDate.iMonth;
                    int lunarDayNew = lunarDate.iDay;

                    //闹钟的农历日大于该农历月的天数时，修正为该月最后一天
                    int iTotalLunarDays = ChineseCalendar.getLunarMonthDays(lunarDayYearNew, lunarDayMonthNew);
                    if (lunarDateClock.iDay > iTotalLunarDays) {
                        SolarDate modifySolarDate = ChineseCalendar.convertLunarToSolar(lunarDayYearNew, lunarDayMonthNew, iTotalLunarDays);
                        futureTime = new ClockDateTime(modifySolarDate.iYear, modifySolarDate.iMonth, modifySolarDate.iDay, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
                    } else {
                        // Example: the clock is on lunar day 15 and a step lands on lunar day 14
                        // of the next month, so diffDay is 1 and the candidate moves one day to
                        // day 15. Landing on day 16 gives -1 and moves one day back.
                        int diffDay = lunarDateClock.iDay - lunarDayNew;
                        if (diffDay != 0) futureTime.addDay(diffDay);
                    }
                }
            } else {
                // The solar monthly case keeps the clock's day of month and goes on month by month
                // until the occurrence minus aheadTime lies after now; a month without that day
                // (the 31st in a 30-day month rolls over into the next month) is skipped.
                int day = clockDateTime.getLocalDay();
                // Example: a clock on day 31 with now in April. April 31 comes back with a
                // different day of month, so the loop goes on to May 31; the day-of-month check is
                // what rejects a rolled-over date.
                int month = nowTime.getLocalMonth();
                do {
                    futureTime = new ClockDateTime(nowTime.getLocalYear(), month++, day, clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
                } while (futureTime.getLocalDay() != day || futureTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis());
            }
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            // Weekly: triggerDaysOfCycle holds a single weekday number, in the Monday-based
            // numbering of getLocalWeekBeginMonday. It is parsed with Integer.parseInt, so a
            // non-numeric value throws NumberFormatException.
            futureTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
            // 获取当前闹钟是星期几的闹钟
            int dayWeek = Integer.parseInt(triggerDaysOfCycle);
            int todayWeek = futureTime.getLocalWeekBeginMonday();
            int offsetDays = 0;
            // Moves forward to that weekday within the next seven days, zero days if it is today.
            // Example: today is 5 and the target is 2, so 2 + 7 - 5 = 4 days. Whole weeks are then
            // added while the alert is not after now.
            if (todayWeek <= dayWeek) {// 求之后的下一个触发时间
                offsetDays = dayWeek - todayWeek;
            } else {
                offsetDays = dayWeek + 7 - todayWeek;
            }
            futureTime.addDay(offsetDays);
            while (futureTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                futureTime.addWeek(1);
            }
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(cycleType)) {
            futureTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), nowTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
            while (futureTime.getUTCTimeInMillis() - aheadTime <= nowTime.getUTCTimeInMillis()) {
                futureTime.addHour(1);
            }
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            // Multi-day weekly, weekend and workday: start from today at the clock's hour and
            // minute, and read the weekday numbers separated by '-'. If the list is empty, the
            // candidate stays at today's time.
            futureTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), clockDateTime.getLocalHour(), clockDateTime.getLocalMinute(), 0, false);
            String daysForWeek = triggerDaysOfCycle;
            String[] weekDays = StrUtils.split(daysForWeek, '-');
            String lastDayForWeek = (weekDays != null && weekDays.length > 0) ? weekDays[weekDays.length - 1] : "";
            int nowFroWeek = nowTime.getLocalWeekBeginMonday();

            if (weekDays != null && weekDays.length > 0 && !StrUtils.isEmpty(lastDayForWeek)) {
                boolean isNextTimeFound = false;
                // Each outer pass adds 7 to every listed weekday, so a day earlier than today in
                // one pass is reached as next week's day in the next pass. Within a pass the days
                // are tried in list order and the first that qualifies wins, so the earliest day
                // is found only when the list is in ascending order.
                int weekCircleDayOffSet = 0;// 循环计算7天+之后的是星期几
                while (!isNextTimeFound) {// 未找到下一次什么时候触发
                    for (int i = 0; i < weekDays.length && !isNextTimeFound; i++) {
                        int specialDay = Integer.parseInt(weekDays[i]);
                        int specialDayForAllWeek = specialDay + weekCircleDayOffSet;// 之后一段的星期

                        // Today qualifies only while its alert, the candidate minus aheadTime, is
                        // still ahead of now. futureTime already holds today's time, so it is not
                        // changed.
                        if (specialDayForAllWeek == nowFroWeek) {// 选择的天和现在是星期几一致
                            if (nowTime.getLocalTimeInMillis() < futureTime.getLocalTimeInMillis() - aheadTime) {// 当天闹钟还没有响
                                isNextTimeFound = true;
                            }
                        } else if (specialDayForAllWeek > nowFroWeek) {// 选择的天大于现在的天
                            // A later day is a copy of today's candidate moved forward by the
                            // weekday difference. Example: now is Wednesday (3) and the list is
                            // 1-5, so in the first pass 5 gives two days ahead, Friday.
                            ClockDateTime cloneTime = new ClockDateTime(futureTime.getUTCTimeInMillis());
                            int offsetDays = specialDayForAllWeek - nowFroWeek;
                            cloneTime.addDay(offsetDays);
                            if (nowTime.getLocalTimeInMillis() < cloneTime.getLocalTimeInMillis() - aheadTime) {// 符合条件
                                isNextTimeFound = true;
                                futureTime = cloneTime;
                            }
                        }// 选择的天小于当前的天时忽略
                    }
                    weekCircleDayOffSet += 7;// 未找到下次触发的天，往后再偏移7天再找
                }
            }
        } else {
            // Any other cycle type returns the given time unchanged.
            futureTime = clockDateTime;
        }
        return futureTime;
    }

    /**
     * 将闹钟调整到下一次响铃时间并设置到系统
     */
    public void adjustToNextTime(Context mContext, Clock clock) {
        // Moves a clock one period past its stored time, rather than past now as adjustClockTime
        // does, then saves it and schedules it. doneClock uses this for the later clocks of a
        // group. A non-repeating clock keeps its time.
        String cycleType = clock.getCycleType();

        ClockDateTime nextClockTime = clock.getClockTime();
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {// 不重复闹钟不调整

        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            nextClockTime.addDay(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            nextClockTime.addWeek(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
            nextClockTime.addMonth(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
            nextClockTime.addYear(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(cycleType)) {
            nextClockTime.addHour(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            ClockDateTime nowTime = new ClockDateTime();
            // For the multi-day types the candidate starts at today's date with the stored hour
            // and minute, and the weekday numbers come from triggerDaysOfCycle as in
            // adjustClockTime.
            ClockDateTime nextTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), nextClockTime.getLocalHour(), nextClockTime.getLocalMinute(), 0, false);

            String daysForWeek = clock.getTriggerDaysOfCycle();
            String[] weekDays = StrUtils.split(daysForWeek, '-');
            String lastDayForWeek = (weekDays != null && weekDays.length > 0) ? weekDays[weekDays.length - 1] : "";
            int nowFroWeek = nowTime.getLocalWeekBeginMonday();

            if (weekDays != null && weekDays.length > 0 && !StrUtils.isEmpty(lastDayForWeek)) {
                boolean isNextTimeFound = false;
                int weekCircleDayOffSet = 0;// 循环计算7天+之后的是星期几
                while (!isNextTimeFound) {// 未找到下一次什么时候触发
                    for (int i = 0; i < weekDays.length && !isNextTimeFound; i++) {
                        int specialDay = Integer.parseInt(weekDays[i]);
                        int specialDayForAllWeek = specialDay + weekCircleDayOffSet;// 之后一段的星期

                        // While today's slot, less aheadTime, is still ahead of now, a listed day
                        // is taken only if it lies after today and the listed day before it is
                        // also after today, or is today with the slot not yet passed. The
                        // candidate then moves forward by the weekday difference. For the first
                        // listed day, the day before it is the last listed day, taken without the
                        // week offset.
                        if (nextTime.getLocalTimeInMillis() - clock.getAheadTime() > nowTime.getLocalTimeInMillis()) {// 还未响
                            isNextTimeFound = false;
                            int specialDayForFrontWeek = -1;
                            if (i > 0) {
                                specialDayForFrontWeek = Integer.parseInt(weekDays[i - 1]) + weekCircleDayOffSet;
                            } else if (i == 0) {
                                specialDayForFrontWeek = Integer.parseInt(weekDays[weekDays.length - 1]);
                            }
                            if (specialDayForAllWeek > nowFroWeek
                                    && specialDayForFrontWeek != -1
                                    && (specialDayForFrontWeek > nowFroWeek || specialDayForFrontWeek == nowFroWeek
                                    && nowTime.getLocalTimeInMillis() < nextTime.getLocalTimeInMillis() - clock.getAheadTime())) {
                                isNextTimeFound = true;
                                nextTime.addDay(specialDayForAllWeek - nowFroWeek);

                                Log.v("ClocksManager", "mei响过的闹钟调整为下xia一次");
                            }
                        } else {// 已经响过，选择下一次触发时间
                            // Once today's slot has passed, a later listed day is built by moving
                            // the stored clock time forward by the weekday difference, and it is
                            // taken if its alert is after now.
                            if (specialDayForAllWeek == nowFroWeek) {// 选择的天和现在是星期几一致
                                if (nowTime.getLocalTimeInMillis() < nextTime.getLocalTimeInMillis() - clock.getAheadTime()) {// 当天闹钟还没有响
                                    isNextTimeFound = true;
                                }
                            } else if (specialDayForAllWeek > nowFroWeek) {// 选择的天大于现在的天
                                ClockDateTime cloneTime = new ClockDateTime(nextClockTime.getUTCTimeInMillis());
                                cloneTime.addDay(specialDayForAllWeek - nowFroWeek);
                                if (nowTime.getLocalTimeInMillis() < cloneTime.getLocalTimeInMillis() - clock.getAheadTime()) {// 符合条件
                                    isNextTimeFound = true;
                                    nextTime = cloneTime;
                                }
                            }// 选择的天小于当前的天时忽略
                            Log.v("ClocksManager", "已经响过的闹钟调整为下一次");
                        }
                    }
                    weekCircleDayOffSet += 7;// 未找到下次触发的天，往后再偏移7天再找
                }
                // Only a non-empty list replaces the time; otherwise the stored time is used
                // unchanged.
                nextClockTime = nextTime;
            }

        }

        // The new time is written to the clock, its lunar fields are recomputed, the row is
        // updated and the alarm is registered again. Scheduling still skips a clock that is
        // disabled, passed, or whose alert is not in the future.
        clock.setClockTime(nextClockTime);
        clock.setChineseDateTime(nextClockTime);// 重新计算响铃时间
        Log.v("ClocksManager", "调整后的时间： " + new ClockDateTime(nextClockTime.getUTCTimeInMillis() - clock.getAheadTime()).toString());
        clock.update();
        scheduleAlarmInAndroidSystem(mContext, clock);
    }

    public void enableClock(Context mContext, Clock clock) {
        clock.setClockEnabled(true);
        // A clock whose alert time has already gone by goes through updateClock, which moves it to
        // its next occurrence before scheduling; otherwise the stored time is kept and registered
        // as it is.
        long realClockTimeLong = clock.getClockAlertTime().getLocalTimeInMillis();
        long nowTimeLong = ClockDateTime.now().getLocalTimeInMillis();

        if (realClockTimeLong < nowTimeLong) {
            // 校正闹钟，重新调整时间
            updateClock(mContext, clock);
        } else {
            clock.update();
            scheduleAlarmInAndroidSystem(mContext, clock);
        }
        ClockEventManager.getInstatnce().UmEvent("enable_clock");

        NotificationUtils.refreshNotification();
    }

    public void disableClock(Context mContext, Clock clock) {
        // The flag is saved before the alarm is cancelled. The clock's time is left as it was, so
        // a later enableClock decides whether it needs to be moved.
        clock.setClockEnabled(false);
        clock.update();
        removeAlarmFromAndroidSystem(mContext, clock.id);
        ClockEventManager.getInstatnce().UmEvent("disable_clock");
        NotificationUtils.refreshNotification();
    }

    /**
     * 更新一个闹钟
     *
     * @param cl
     *            待更新闹钟
     */
    public boolean updateClock(Context mContext, Clock cl) {
        // 调整为未来时间
        ClockDateTime adjustedClockTime = adjustClockTime(cl.getClockName(), cl.getCycleType(), cl.getClockTime(), cl.getAheadTime(), cl.getTriggerDaysOfCycle(), cl.isChineseCalendarClock(), false);
        // Passes isAdjustForNewAddedClock false, so on Xiaomi devices an occurrence within the
        // next minute is skipped. The save result is returned, but scheduling runs whether or not
        // the update succeeded.
        cl.setClockTime(adjustedClockTime);
        cl.setChineseDateTime(adjustedClockTime);// 计算农历闹钟时间
        boolean isUpdated = cl.update();
        scheduleAlarmInAndroidSystem(mContext, cl);

        NotificationUtils.refreshNotification();
        return isUpdated;
    }

    /**
     * 删除一个闹钟(先从Android系统删除再从数据库删除)
     */
    public void deleteClock(Context mContext, Clock clock) {
        // A null clock, such as getClockById returns for an unknown id, is ignored. The alarm is
        // cancelled before the row is removed.
        if (clock != null) {
            removeAlarmFromAndroidSystem(mContext, clock.id);
            clock.remove();

            NotificationUtils.refreshNotification();
        }
    }

    public void deleteClock(Context mContext, int clockid) {
        deleteClock(mContext, getClockById(clockid));
    }

    /**
     * 将一个闹钟的启动广播发送至系统
     */
    public void scheduleAlarmInAndroidSystem(Context mContext, Clock c) {
        // An alarm is registered only for a clock that is not passed, is enabled, and whose alert
        // time is after now. Any other call does nothing, so callers may call this without
        // checking first.
        if (!c.isPassed() && c.isEnabled()
                && c.getClockAlertTime().getLocalTimeInMillis() > new ClockDateTime().getLocalTimeInMillis()) {
            long clockAlertTimeLong = c.getClockAlertTime().getLocalTimeInMillis();
            if (ZalveDorApp.isXiaomiDevice() && !Clock.CLOCK_NAME_COUNTDOWN.equals(c.getClockName())) {//小米机器非倒计时闹钟提前1分钟设置
                // Example: alert at 08:00:00 and now 07:58:00 registers 07:59:00. With now at
                // 07:59:30 the earlier time would already be past, so 08:00:00 is kept.
                if (clockAlertTimeLong - (XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES * 60000L) > ClockDateTime.now().getLocalTimeInMillis()) {
                    clockAlertTimeLong = clockAlertTimeLong - (XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES * 60000L);
                }
            }

            Intent intent = new Intent(ClocksManager.CLOCK_ALERT_ACTION);
            intent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", c.id);

            // The clock id is both the request code and the extra, so each clock has its own
            // PendingIntent. FLAG_CANCEL_CURRENT cancels any existing one for that id, so
            // rescheduling replaces an alarm rather than adding one. RTC_WAKEUP uses wall-clock
            // time and wakes the device.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, c.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, clockAlertTimeLong, pi);

            MLog.v(LOG_TAG, "Schedule AlarmManager到系统：" + clockAlertTimeLong + " 闹钟：" + c.toString());
        }
    }

    /**
     * 将该请求码对应的闹钟从Android系统删除
     */
    public void removeAlarmFromAndroidSystem(Context mContext, int clockBroadCastCode) {
        // 取消之前设置的广播
        Intent intent = new Intent(ClocksManager.CLOCK_ALERT_ACTION);
        // Intent matching ignores extras, so the action and the request code are what tie this
        // PendingIntent to the one created in scheduleAlarmInAndroidSystem. Cancelling both the
        // PendingIntent and the AlarmManager entry also works when no alarm was set, since
        // FLAG_UPDATE_CURRENT creates a PendingIntent when none exists.
        intent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clockBroadCastCode);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, clockBroadCastCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        pi.cancel();
        am.cancel(pi);
    }

    /**
     * 复制一个闹钟，并将副本调整到下一次响铃时间
     */
    public Clock copyNextTime(Clock c) {
        // Works on a new Clock built from c and returns it without saving or scheduling; the
        // period stepping and the weekday search are the same as in adjustToNextTime.
        Clock clock = new Clock(c);
        String cycleType = clock.getCycleType();

        ClockDateTime nextClockTime = clock.getClockTime();
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {// 不重复闹钟不调整

        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            nextClockTime.addDay(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            nextClockTime.addWeek(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
            nextClockTime.addMonth(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
            nextClockTime.addYear(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(cycleType)) {
            nextClockTime.addHour(1);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)
                || ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            ClockDateTime nowTime = new ClockDateTime();
            ClockDateTime nextTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), nextClockTime.getLocalHour(), nextClockTime.getLocalMinute(), 0, false);

            String daysForWeek = clock.getTriggerDaysOfCycle();
            String[] weekDays = StrUtils.split(daysForWeek, '-');
            String lastDayForWeek = (weekDays != null && weekDays.length > 0) ? weekDays[weekDays.length - 1] : "";
            int nowFroWeek = nowTime.getLocalWeekBeginMonday();

            if (weekDays != null && weekDays.length > 0 && !StrUtils.isEmpty(lastDayForWeek)) {
                boolean isNextTimeFound = false;
                int weekCircleDayOffSet = 0;// 循环计算7天+之后的是星期几
                while (!isNextTimeFound) {// 未找到下一次什么时候触发
                    for (int i = 0; i < weekDays.length && !isNextTimeFound; i++) {
                        int specialDay = Integer.parseInt(weekDays[i]);
                        int specialDayForAllWeek = specialDay + weekCircleDayOffSet;// 之后一段的星期

                        if (nextTime.getLocalTimeInMillis() - clock.getAheadTime() > nowTime.getLocalTimeInMillis()) {// 还未响
                            isNextTimeFound = false;
                            int specialDayForFrontWeek = -1;
                            if (i > 0) {
                                specialDayForFrontWeek = Integer.parseInt(weekDays[i - 1]) + weekCircleDayOffSet;
                            } else if (i == 0) {
                                specialDayForFrontWeek = Integer.parseInt(weekDays[weekDays.length - 1]);
                            }
                            if (specialDayForAllWeek > nowFroWeek
                                    && specialDayForFrontWeek != -1
                                    && (specialDayForFrontWeek > nowFroWeek || specialDayForFrontWeek == nowFroWeek
                                    && nowTime.getLocalTimeInMillis() < nextTime.getLocalTimeInMillis() - clock.getAheadTime())) {
                                isNextTimeFound = true;
                                nextTime.addDay(specialDayForAllWeek - nowFroWeek);

                                Log.v("ClocksManager", "mei响过的闹钟调整为下xia一次");
                            }
                        } else {// 已经响过，选择下一次触发时间
                            if (specialDayForAllWeek == nowFroWeek) {// 选择的天和现在是星期几一致
                                if (nowTime.getLocalTimeInMillis() < nextTime.getLocalTimeInMillis() - clock.getAheadTime()) {// 当天闹钟还没有响
                                    isNextTimeFound = true;
                                }
                            } else if (specialDayForAllWeek > nowFroWeek) {// 选择的天大于现在的天
                                ClockDateTime cloneTime = new ClockDateTime(nextClockTime.getUTCTimeInMillis());
                                cloneTime.addDay(specialDayForAllWeek - nowFroWeek);
                                if (nowTime.getLocalTimeInMillis() < cloneTime.getLocalTimeInMillis() - clock.getAheadTime()) {// 符合条件
                                    isNextTimeFound = true;
                                    nextTime = cloneTime;
                                }
                            }// 选择的天小于当前的天时忽略
                            Log.v("ClocksManager", "已经响过的闹钟调整为下一次");
                        }
                    }
                    weekCircleDayOffSet += 7;// 未找到下次触发的天，往后再偏移7天再找
                }
                nextClockTime = nextTime;
            }

        }

        clock.setClockTime(nextClockTime);
        clock.setChineseDateTime(nextClockTime);// 计算农历闹钟时间

        return clock;
    }

    /**
     * 闹钟响过，从机器中移除并在历史表中新增一条
     */
    public synchronized void doneClock(Clock c, boolean isNeedHandleGroupSwitch) {
        // A null clock is ignored.
        if (c != null) {
            String fromSameGroupTag = c.getFromSameGroupTag();

            // For a group-switch clock with a group tag, every clock sharing the tag whose hour
            // and minute compare as later than c's (compareHourMinute returns 1) has its snooze
            // cleared and is moved one period on by adjustToNextTime. c itself is then finished by
            // the recursive call with isNeedHandleGroupSwitch false, which takes the single-clock
            // path below.
            if (isNeedHandleGroupSwitch && c.isGroupSwitch()
                    && !StrUtils.isEmpty(fromSameGroupTag)) {// 多个时间点组闹钟，全部处理
                List<Clock> cs = getAllClockListFromSameGroup(false, fromSameGroupTag);
                for (Clock c2 : cs) {
                    if (ClockTimeUtils.compareHourMinute(c2.getClockAlertTime(), c.getClockAlertTime()) == 1) {// 多个时间点的同组闹钟，取集合中较晚的闹钟
                        Log.v(LOG_TAG, c2.toString());
                        c2.setAlertLaterTime(0);
                        ClocksManager.getInstance().adjustToNextTime(ZalveDorApp.getContext(), c2);
                    }
                }
                // c的处理
                Log.v(LOG_TAG, c.toString());
                c.setAlertLaterTime(0);
                doneClock(c, false);// 用结束异组闹钟的方法处理
            } else {
                // Disabled clocks are neither moved nor recorded; only the notification is
                // refreshed.
                if (c.isEnabled()) {
                    if (!c.getCycleType().equals(ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat))) {
                        // 重复类型的闹钟
                        HistoryClock hc = new HistoryClock(c);
                        // A repeating clock leaves a history record, is marked as not new, has its
                        // rest notification and snooze cleared, and goes back through addClock.
                        // Statistics are off there and isAdjustForNewAddedClock is false, so
                        // addClock moves it to the next future occurrence, saves it and schedules
                        // it.
                        hc.createOrUpdate();
                        c.setIsNewAdded(false);
                        c.setRestNotification("");
                        c.setAlertLaterTime(0);
                        addClock(ZalveDorApp.getContext(), c, false, false);
                        Log.e(LOG_TAG, "doneClock() 恢复现在, 生成闹钟历史" + c.toString());
                    } else {
                        // 不重复类型的闹钟
                        c.setAlertLaterTime(0);
                        // A non-repeating clock has its snooze cleared, is copied into history,
                        // and its row is removed.
                        HistoryClock hc = new HistoryClock(c);
                        hc.createOrUpdate();
                        c.remove();
                    }
                    Log.e(LOG_TAG, "False: " + c.toString());
                }
                NotificationUtils.refreshNotification();
            }
        }
    }

    /**
     * Orders clocks by their stored clock time, latest first. It is an inner class, so each
     * instance needs an enclosing ClocksManager, and any argument that is not a Clock makes
     * compare throw ClassCastException.
     */
    public class ClockComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            long alarmTime1 = ((Clock) lhs).getClockTime().getUTCTimeInMillis();
            long alarmTime2 = ((Clock) rhs).getClockTime().getUTCTimeInMillis();

            // Example: 09:00 against 08:00 gives -1, so 09:00 sorts before 08:00; equal times give
            // 0.
            return alarmTime1 > alarmTime2 ? -1 : alarmTime1 == alarmTime2 ? 0 : 1;
        }
    }
}
