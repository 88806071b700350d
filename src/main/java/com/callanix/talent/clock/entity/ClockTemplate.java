/*
 * Holds the fields of one clock template or template group (schedule, alert, display and parent
 * linkage) and turns a template into a concrete Clock. generateClock combines this template's
 * fields with the group template's name and notification mode, and calls getTriggerDateTime for
 * the first ring time. getTriggerDateTime fills in empty or placeholder trigger dates and times,
 * converts lunar dates to solar through ChineseCalendar, and passes the result to
 * ClocksManager.adjustClockTime for the cycle type. It writes the filled-in date and time back
 * into mTriggerDate and mTriggerTime, so getTriggerDate and getTriggerTime return different values
 * before and after its first call. The ahead time comes from a user-selected value once one is
 * set, and otherwise from parsing mAheadTime.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.MyDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.StrUtils;

/**
 * A single type covers both a group (mIsGroup true) and a clock inside it, linked upward through
 * mParentID and mParentIndexId; the counts, tips and selection flags are plain holders that this
 * class only stores and returns.
 */
public class ClockTemplate {

    /**
     * Placeholder values for mTriggerDate; getTriggerDateTime replaces them with today's or
     * tomorrow's local date in yyyy-MM-dd form and stores that date in the field.
     */
    public static final String TRIGGER_TIME_TODAY = "{today}";
    public static final String TRIGGER_TIME_TOMORROW = "{tomorrow}";

    /**
     * Key names for the template's fields, one per schedule, alert or display setting held below.
     */
    public static final String TEMPLATE_TAG_NAME = "name";
    public static final String TEMPLATE_TAG_TITLE = "title";
    public static final String TEMPLATE_TAG_IS_CHINESE_CALENDAR = "is_lunar_calendar";
    public static final String TEMPLATE_TAG_TRIGGER_DATE = "trigger_date";
    public static final String TEMPLATE_TAG_TRIGGER_TIME = "trigger_time";
    public static final String TEMPLATE_TAG_AHEAD_TIME = "trigger_ahead_time";
    public static final String TEMPLATE_TAG_RING = "ring";
    public static final String TEMPLATE_TAG_SHAKE = "shake";
    public static final String TEMPLATE_TAG_RECOMMEND = "recommend";
    public static final String TEMPLATE_TAG_CRESCENDO = "crescendo";
    public static final String TEMPLATE_TAG_DURATION = "duration";
    public static final String TEMPLATE_TAG_NOTE = "note";
    public static final String TEMPLATE_TAG_ACTION = "action";
    public static final String TEMPLATE_TAG_CYCLE_TYPE = "type";
    public static final String TEMPLATE_TAG_TRIGGER_DAY_OF_WEEK = "trigger_day_of_week";
    public static final String TEMPLATE_TAG_TRIGGER_DAY_OF_MONTH = "trigger_day_of_month";

    /**
     * Values of mCycleType; getTriggerDateTime handles monthly, weekly and customize specially,
     * and every other value, including none, daily and yearly, takes its default branch.
     */
    public static final String CYCLE_TYPE_NONE = "none";
    public static final String CYCLE_TYPE_DAILY = "daily";
    public static final String CYCLE_TYPE_WEEKLY = "weekly";
    public static final String CYCLE_TYPE_MONTHLY = "monthly";
    public static final String CYCLE_TYPE_YEARLY = "yearly";
    public static final String CYCLE_TYPE_CUSTOMIZE = "customize";

    /**
     * Display-time variables; getTriggerTimeAdvanceTime returns a nonzero value only when
     * mGroupVar equals GROUP_VAR_GROUP_ADVANCE_TIME or mClockVar equals
     * GROUP_VAR_CLOCK_ADVANCE_TIME.
     */
    public static final String GROUP_VAR_GROUP_ADVANCE_TIME = "$advance_time";
    public static final String GROUP_VAR_GROUP_TIME = "$group_time";
    public static final String GROUP_VAR_CLOCK_ADVANCE_TIME = "$clock_advanced_time";
    public static final String GROUP_VAR_CLOCK_TIME = "$clock_time";

    private int mID = -1; // 主键ID
    private int mWeight = 0; // 权重
    private String mClockTemplateListName = ""; // 名称
    private String mClockTitle = ""; // 标题
    private boolean mIsLunarCalendar = false; // 是否阴历，true-阴历，false-阳历。
    private String mCycleType = CYCLE_TYPE_NONE; // 闹钟循环类型
    private String mTriggerDayOfWeek = ""; // 每周的哪几天触发。

    private String mTriggerDayOfMonth = ""; // 每月的哪几天触发。
    private String mTriggerDate = ""; // 闹钟触发日期
    private String mTriggerTime = ""; // 闹钟触发时间

    /**
     * Text form of the ahead time, turned into milliseconds by ClockAheadTime.getAheadTimeLong
     * unless a user-selected value overrides it.
     */
    private String mAheadTime = ""; // 闹钟提前量
    /**
     * -1 marks that no user-selected ahead time exists; any other value, including 0, wins over
     * the parsed mAheadTime in getAheadTimeLong.
     */
    private long mAheadTimeLongUserSelected = -1;
    private String mAlertRing = ""; // 闹钟提醒铃声
    private boolean mAlertVibrator = true; // 闹钟提醒时是否震动
    private boolean mAlertCrescendo = false; // 闹钟提醒是否有渐强音量
    private float mAlertVolume = 0.67f; // 闹钟提醒音量

    private String mAlertAction = "action"; // 闹钟动作
    private String mNote = "note"; // 闹钟备注
    private String mThumbnail = "thumbnail"; // 列表图标地址
    /**
     * Public as well as reachable through setters; both full constructors set these, the shorter
     * one to "".
     */
    public String mThumbnailLocalDefault = ""; // 本地图片
    public String mThumbnailLocalFocused = ""; // 本地图片
    private String mPicture = "picture"; // 闹钟详情图片地址 url

    private boolean mIsDeleted = false; // 闹钟是否已删除
    private boolean mIsNeedUpdate = false; // 闹钟是否需要更新

    private int mParentID = 0; // 上一级的ID
    private boolean mIsGroup = false; // mIsGroup是否是一个组，true-组 false-闹钟
    /**
     * Has no initializer and no constructor assignment, so it starts false.
     */
    private boolean mIsSelectedAll; // 组内闹钟是否被全选

    private String mGroupVar = ""; // mGroupVar，组显示时间变量
    private String mClockVar = ""; // mClockVar，闹钟显示时间变量

    /**
     * The no-arg constructor sets it from a ClockDateTime built with year 1970 and every other
     * field zero; the full constructors take the caller's value.
     */
    private long mUpdateTime; // 闹钟更新时间

    /**
     * Set to "" only by the no-arg constructor; after either full constructor it stays null until
     * setIndexId is called.
     */
    private String mIndexId; // mIndexId，唯一性标识符
    private String mParentIndexId; // mParentIndexId，上一级（父节点）的唯一性标识符

    private boolean mHasClock;

    private int mClockCount;
    private int mClockSetCount;

    private String mClockTip;
    private String mGroupTip;

    /**
     * Starts as "" while mLinkageItems starts null; generateClock passes both into the Clock
     * unchanged.
     */
    private String mReadOnlyItems = "";
    private String mLinkageItems;

    private String mNamePinYin;
    private boolean mGroupSwitch = false;

    private String mRecommend;
    private String mRecommendImage;

    /**
     * Null unless setAlertDuration is called; generateClock passes it to the Clock as it is.
     */
    private String mAlertDuration;

    /**
     * Null after either full constructor, which is why getNotificationMode fills in the default on
     * read.
     */
    private String mNotificationMode;

    /**
     * Repeats the field initializers and additionally sets mIndexId, mParentIndexId, mHasClock and
     * mNotificationMode, which neither full constructor touches; mIsLunarCalendar keeps its
     * initializer value false.
     */
    public ClockTemplate() {
        mID = -1;
        mWeight = 0;
        mClockTemplateListName = "";
        mClockTitle = "";
        mCycleType = CYCLE_TYPE_NONE;
        mTriggerDayOfWeek = "";
        mTriggerDayOfMonth = "";
        mTriggerDate = "";
        mTriggerTime = "";
        mAheadTime = "";
        mAlertRing = "";
        mAlertVibrator = true;
        mAlertCrescendo = false;
        mAlertVolume = 0.67f;
        mAlertAction = "action";
        mNote = "note";
        mThumbnail = "thumbnail";
        mPicture = "picture";
        mIsDeleted = false;
        mIsNeedUpdate = false;
        mParentID = 0;
        mIsGroup = false;
        mGroupVar = "";
        mClockVar = "";
        mUpdateTime = new ClockDateTime(1970, 0,0,0,0,0,false)
                .getUTCTimeInMillis();

        mThumbnailLocalDefault = "";
        mThumbnailLocalFocused = "";

        mIndexId = "";
        mParentIndexId = "";

        mHasClock = false;

        mNotificationMode = ClockNotificationMode.getDefaultMode();
    }

    /**
     * 构造函数
     *
     * @param id
     *            主键ID
     * @param weight
     *            权重
     * @param name
     *            名称
     * @param title
     *            标题
     * @param isLunarCalendar
     *            闹钟循环是否是阴历。true-阴历，false-阳历。
     * @param cycleType
     *            闹钟循环类型
     * @param triggerDayOfWeek
     *            闹钟触发时，每周哪几天被选中
     * @param triggerDayOfMonth
     *            闹钟触发时，每月哪几天被选中
     * @param triggerDate
     *            闹钟触发日期
     * @param triggerTime
     *            闹钟触发时间
     * @param aheadTime
     *            闹钟提前量
     * @param alertRing
     *            提醒铃声
     * @param alertVibrator
     *            是否震动
     * @param alertCrescendo
     *            是否有渐强音量
     * @param soundVolume
     *            铃声音量
     * @param alertAction
     *            提醒动作
     * @param alertNote
     *            提醒备注
     * @param thumbnail
     *            图标图片路径
     * @param pictureUrl
     *            详情图片路径
     * @param isDeleted
     *            是否已删除
     * @param isNeedUpdate
     *            是否需要更新
     * @param parentID
     *            上一级主键ID
     * @param isGroup
     *            是否是组
     * @param groupVar
     *            组显示时间变量
     * @param clockVar
     *            闹钟显示时间变量
     * @param updateTime
     *            更新时间
     */
    public ClockTemplate(int id, int weight, String name, String title,
                         boolean isLunarCalendar, String cycleType,
                         String triggerDayOfWeek, String triggerDayOfMonth,
                         String triggerDate, String triggerTime, String aheadTime,
                         String alertRing, boolean alertVibrator, boolean alertCrescendo, float soundVolume,
                         String alertAction, String alertNote, String thumbnail,
                         String pictureUrl, boolean isDeleted, boolean isNeedUpdate,
                         int parentID, boolean isGroup, String groupVar, String clockVar,
                         long updateTime) {
        // Every argument is stored as passed, with no null or range checks; fields outside the
        // parameter list keep their initializers, so mAheadTimeLongUserSelected is -1,
        // mReadOnlyItems is "" and mGroupSwitch is false, while the index ids and notification
        // mode are left null.
        this.mID = id;
        this.mWeight = weight;
        this.mClockTemplateListName = name;
        this.mClockTitle = title;
        this.mIsLunarCalendar = isLunarCalendar;
        this.mCycleType = cycleType;
        this.mTriggerDayOfWeek = triggerDayOfWeek;
        this.mTriggerDayOfMonth = triggerDayOfMonth;
        this.mTriggerDate = triggerDate;
        this.mTriggerTime = triggerTime;
        this.mAheadTime = aheadTime;
        this.mAlertRing = alertRing;
        this.mAlertVibrator = alertVibrator;
        this.mAlertCrescendo = alertCrescendo;
        this.mAlertVolume = soundVolume;
        this.mAlertAction = alertAction;
        this.mNote = alertNote;
        this.mThumbnail = thumbnail;
        this.mPicture = pictureUrl;
        this.mIsDeleted = isDeleted;
        this.mIsNeedUpdate = isNeedUpdate;
        this.mParentID = parentID;
        this.mIsGroup = isGroup;
        this.mGroupVar = groupVar;
        this.mClockVar = clockVar;
        this.mUpdateTime = updateTime;

        // This constructor has no local thumbnail parameters, so both are reset to "" here; the
        // longer constructor overwrites them after delegating.
        this.mThumbnailLocalDefault = "";
        this.mThumbnailLocalFocused = "";
    }

    public ClockTemplate(int id, int weight, String name, String title,
                         boolean isLunarCalendar, String cycleType,
                         String triggerDayOfWeek, String triggerDayOfMonth,
                         String triggerDate, String triggerTime, String aheadTime,
                         String alertRing, boolean alertVibrator, boolean alertCrescendo, float soundVolume,
                         String alertAction, String alertNote, String thumbnail,
                         String thumbnailLocalDefault, String thumbnailLocalFocused,
                         String pictureUrl, boolean isDeleted, boolean isNeedUpdate,
                         int parentID, boolean isGroup, String groupVar, String clockVar,
                         long updateTime) {

        // Delegates every shared field to the shorter constructor, then replaces the two local
        // thumbnail values it had set to "".
        this(id, weight, name, title, isLunarCalendar, cycleType, triggerDayOfWeek,
                triggerDayOfMonth, triggerDate, triggerTime, aheadTime, alertRing,
                alertVibrator, alertCrescendo, soundVolume, alertAction, alertNote, thumbnail, pictureUrl,
                isDeleted, isNeedUpdate, parentID, isGroup, groupVar, clockVar, updateTime);

        this.mThumbnailLocalDefault = thumbnailLocalDefault;
        this.mThumbnailLocalFocused = thumbnailLocalFocused;
    }

    /**
     * 产生Clock：将模板中相应的属性copy到闹钟中。
     */
    public Clock generateClock(ClockTemplate clockTemplateGroup) {

        // When the week list is non-empty it is used and the month list is ignored, even if both
        // are set; when the week list is empty the month list is used, which may itself be empty.
        String triggerDayOfCycle;
		/* 闹钟的每个循环类型中，只需要使用到星期或者日期——这两个变量中的任意一个来进行循环设置即可。 */
        if (!StrUtils.isEmpty(mTriggerDayOfWeek)) {
            triggerDayOfCycle = mTriggerDayOfWeek;
        } else {
            triggerDayOfCycle = mTriggerDayOfMonth;
        }

        // 铃声文件名 -> 去掉扩展名 -> 铃声显示名称
        String soundName = ClockSounds
                .getFileNameNoFileNameExtension(this.mAlertRing);
        soundName = ClockSounds.getSoundDisplayNameByFileName(soundName);

        // clockTemplateGroup must be non-null because its name and notification mode are read
        // here; getTriggerDateTime runs inside this call and rewrites mTriggerDate and
        // mTriggerTime, and the ahead time comes from getAheadTimeLong, so a value from
        // setAheadTimeUserSelected must be set before this call to take effect.
        Clock templateClock = new Clock(mClockTemplateListName, mClockTitle,
                clockTemplateGroup.getName(), this.mIsLunarCalendar, true,
                ClockCycleType.getDisplayCycleString(mCycleType),
                triggerDayOfCycle, this.getTriggerDateTime(),
                getAheadTimeLong(), 0,
                ClockSnooze.getDefaultMillsClockSnooze(), soundName,
                this.mAlertVibrator, this.mAlertCrescendo, this.mAlertVolume,
                this.mAlertAction, mNote, mAlertDuration, mReadOnlyItems, mLinkageItems, mGroupSwitch);

        // The notification mode is copied from the group rather than this template; the group's
        // getter substitutes the default mode when its own value is null or empty.
        templateClock
                .setNotificationMode(clockTemplateGroup.getNotificationMode());

        return templateClock;
    }

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int mWeight) {
        this.mWeight = mWeight;
    }

    public String getName() {
        return mClockTemplateListName;
    }

    public void setName(String mName) {
        this.mClockTemplateListName = mName;
    }

    public String getTitle() {
        return mClockTitle;
    }

    public void setTitle(String mTitle) {
        this.mClockTitle = mTitle;
    }

    public boolean isLunarCalendar() {
        return mIsLunarCalendar;
    }

    public void setLunarCalendar(boolean mIsLunarCalendar) {
        this.mIsLunarCalendar = mIsLunarCalendar;
    }

    public String getCycleType() {
        return mCycleType;
    }

    public void setCycleType(String mCycleType) {
        this.mCycleType = mCycleType;
    }

    /**
     * Converts the stored cycle key into the string that ClockCycleType shows; the same conversion
     * feeds generateClock and adjustClockTime.
     */
    public String getCycleTypeClientDisplay() {
        return ClockCycleType.getDisplayCycleString(mCycleType);
    }

    public String getTriggerDayOfWeek() {
        return mTriggerDayOfWeek;
    }

    public void setTriggerDayOfWeek(String mTriggerDayOfWeek) {
        this.mTriggerDayOfWeek = mTriggerDayOfWeek;
    }

    public String getTriggerDayOfMonth() {
        return mTriggerDayOfMonth;
    }

    public void setTriggerDayOfMonth(String mTriggerDayOfMonth) {
        this.mTriggerDayOfMonth = mTriggerDayOfMonth;
    }

    public ClockDateTime getTriggerDateTime() {

        // Starts at the current time; year and month are read before any addDay call, so the
        // tomorrow branches below shift only the date text, not nowYear or nowMonth.
        ClockDateTime ccDateTime = new ClockDateTime();
        String nowYear = ccDateTime.getLocalYearStr();
        String nowMonth = ccDateTime.getLocalMonthStr();
        ClockDateTime adjustDateTime = new ClockDateTime();

        /* 处理闹钟初始时间 */
        if ((StrUtils.isEmpty(mTriggerTime) || !mTriggerTime.contains(":"))) {
            // A trigger time that is empty or has no ':' becomes noon, and the field is
            // overwritten, so later getTriggerTime calls return "12:00:00".
            this.mTriggerTime = "12:00:00";
        }

        // Reached when the date is neither placeholder and is empty or lacks '-', meaning it
        // cannot be split into date parts; the else branch handles the placeholders and leaves any
        // other dated value untouched.
        if (!TRIGGER_TIME_TODAY.equals(mTriggerDate) && !TRIGGER_TIME_TOMORROW.equals(mTriggerDate)
                && (StrUtils.isEmpty(mTriggerDate) || !mTriggerDate.contains("-"))) {
			/* 闹钟为每月循环时，触发日期和触发时间可为空，则默认初始日期为初始年初始月以及触发日的时间； */
            if (CYCLE_TYPE_MONTHLY.equals(mCycleType)) {
                String dayOfMoth = mTriggerDayOfMonth;
                // A day list such as "1-15" is split on "-" as the clocks split it, and the first
                // day starts the clock.
                if (!StrUtils.isEmpty(dayOfMoth)) {
                    dayOfMoth = StrUtils.split(dayOfMoth, '-')[0];
                }
                // Builds current year and current month plus the first trigger day, joined by '-';
                // assigning the field means the next call finds a '-' and skips this branch.
                mTriggerDate = nowYear + "-" + nowMonth + "-" + dayOfMoth;
            } else {
				/* 闹钟为其他循环时，若触发日期和触发时间可为空，默认以明天的日期和时间为触发日期和时间。 */
                ccDateTime.addDay(1);
                // For every non-monthly cycle the missing date becomes tomorrow, while the time
                // stays whatever mTriggerTime holds after the noon default above.
                mTriggerDate = ccDateTime.toLocalString("yyyy-MM-dd");
            }
        } else {
            // Once a placeholder is replaced the field holds a fixed date, so a later call on a
            // different day reuses the first resolved date instead of recomputing today or
            // tomorrow.
            if (TRIGGER_TIME_TODAY.equals(mTriggerDate)) {
                // 今天
                mTriggerDate = ccDateTime.toLocalString("yyyy-MM-dd");
            } else if (TRIGGER_TIME_TOMORROW.equals(mTriggerDate)) {
                // 明天
                ccDateTime.addDay(1);
                mTriggerDate = ccDateTime.toLocalString("yyyy-MM-dd");
            }
        }

        // A full date splits into year, month and day; a lunar date may carry only month and day,
        // giving two parts.
        String[] date = StrUtils.split(mTriggerDate, '-');

        // Only the hour and minute parts are read on the lunar path; the solar path passes the
        // whole time string on.
        String[] time = StrUtils.split(mTriggerTime, ':');

        ClockDateTime triggerDateTime = null;
        // Lunar conversion runs only for two or three date parts; a solar template, or a lunar one
        // with any other part count, is parsed from the combined text below, and non-numeric parts
        // make Integer.parseInt throw NumberFormatException.
        if (this.mIsLunarCalendar && (date.length == 2 || date.length == 3)) {
            int year = Integer.parseInt(nowYear);
            // Month and day start at 0 but both branches below overwrite them, so 0 never reaches
            // the conversion.
            int month = 0;
            int day = 0;

			/* 获取初始闹钟时间：日期只有月、日时使用当前年份 */
            if (date.length == 2) {
                // With only month and day, the current year is used, e.g. parts "8" and "15"
                // become this year, month 8, day 15 in the lunar calendar.
                year = Integer.parseInt(nowYear);
                month = Integer.parseInt(date[0]);
                day = Integer.parseInt(date[1]);
            } else {
                year = Integer.parseInt(date[0]);
                month = Integer.parseInt(date[1]);
                day = Integer.parseInt(date[2]);
            }

            // The lunar year, month and day become a solar MyDate, whose fields build the
            // ClockDateTime with seconds fixed at 0.
            MyDate sloarDate = ChineseCalendar.convertLunarToSolar(year, month, day);
            triggerDateTime = new ClockDateTime(sloarDate.iYear, sloarDate.iMonth,
                    sloarDate.iDay, Integer.parseInt(time[0]),
                    Integer.parseInt(time[1]), 0, false);
        } else {
            // Joins date and time with a space and lets ClockDateTime parse the result, so the
            // time keeps its seconds if it has them.
            triggerDateTime = new ClockDateTime(mTriggerDate + " " + mTriggerTime,
                    false);
        }

        // The display form of the cycle, not the raw key, is what adjustClockTime receives in each
        // branch below.
        String cyclyTypeDisplay = ClockCycleType
                .getDisplayCycleString(mCycleType);

        /* 若循环类型为自定义或每周时，按每周触发日调整初始时间。 */
        if (CYCLE_TYPE_CUSTOMIZE.equals(mCycleType)
                || CYCLE_TYPE_WEEKLY.equals(mCycleType)) {
            // Weekly and customize both pass the week list; the ahead time is passed too, so the
            // adjusted result depends on getAheadTimeLong at the moment of the call.
            triggerDateTime = ClocksManager.getInstance().adjustClockTime("",
                    cyclyTypeDisplay, triggerDateTime, getAheadTimeLong(),
                    mTriggerDayOfWeek, this.mIsLunarCalendar, true);

        } else if (CYCLE_TYPE_MONTHLY.equals(mCycleType)) {
            /* 若循环类型为每月循环时，按每月触发日调整初始时间。 */
            triggerDateTime = ClocksManager.getInstance().adjustClockTime("",
                    cyclyTypeDisplay, triggerDateTime, getAheadTimeLong(),
                    mTriggerDayOfMonth, this.mIsLunarCalendar, true);
        } else { // 其他循环类型不传触发日
            // Every remaining cycle type passes an empty day list, leaving adjustClockTime to work
            // from the cycle string and the time alone.
            triggerDateTime = ClocksManager.getInstance().adjustClockTime("",
                    cyclyTypeDisplay, triggerDateTime, getAheadTimeLong(), "",
                    this.mIsLunarCalendar, true);
        }

        return triggerDateTime;
    }

    public String getTriggerDate() {
        return mTriggerDate;
    }

    public void setTriggerDate(String mTriggerDate) {
        this.mTriggerDate = mTriggerDate;
    }

    public String getTriggerTime() {
        return mTriggerTime;
    }

    public void setTriggerTime(String mTriggerTime) {
        this.mTriggerTime = mTriggerTime;
    }

    public long getTriggerTimeAdvanceTime() {
        // Returns 0 unless one of the two advance-time variables is active, so templates with
        // other display variables never report an advance.
        if (!GROUP_VAR_GROUP_ADVANCE_TIME.equals(mGroupVar)
                && !GROUP_VAR_CLOCK_ADVANCE_TIME.equals(mClockVar)) {
            return 0;
        }

        // Reads the raw mTriggerTime string, which is "" on a fresh no-arg template and becomes
        // "12:00:00" only after getTriggerDateTime has filled it in.
        return ClockTimeUtils.getAdvacedTime(getTriggerTime());
    }

    public String getAheadTime() {
        return mAheadTime;
    }

    public long getAheadTimeLong() {
        // A user selection wins whenever it is not -1; e.g. after setAheadTimeUserSelected(600000)
        // this returns 600000 whatever mAheadTime holds, and setting -1 again restores the parsed
        // value.
        return (mAheadTimeLongUserSelected != -1) ? mAheadTimeLongUserSelected
                : ClockAheadTime.getAheadTimeLong(mAheadTime);
    }

    public void setAheadTime(String mAheadTime) {
        this.mAheadTime = mAheadTime;
    }

    public long getAheadTimeLongUserSelected() {
        // Falls back to getAheadTimeLong, which re-checks the same sentinel and parses mAheadTime,
        // so this method and getAheadTimeLong return the same value in every case.
        return (mAheadTimeLongUserSelected != -1) ? mAheadTimeLongUserSelected
                : getAheadTimeLong();
    }

    /**
     * Passing -1 clears the selection and makes both ahead-time getters fall back to mAheadTime.
     */
    public void setAheadTimeUserSelected(long mAheadTimeLongUserSelected) {
        this.mAheadTimeLongUserSelected = mAheadTimeLongUserSelected;
    }

    public String getAlertRing() {
        return mAlertRing;
    }

    public void setAlertRing(String mAlertRing) {
        this.mAlertRing = mAlertRing;
    }

    public boolean isAlertVibrator() {
        return mAlertVibrator;
    }

    public void setAlertVibrator(boolean mAlertVibrator) {
        this.mAlertVibrator = mAlertVibrator;
    }

    public boolean isAlertCrescendo() {
        return mAlertCrescendo;
    }

    public void setAlertCrescendo(boolean mAlertCrescendo) {
        this.mAlertCrescendo = mAlertCrescendo;
    }

    public float getAlertVolume() {
        return mAlertVolume;
    }

    public void setAlertVolume(float mAlertVolume) {
        this.mAlertVolume = mAlertVolume;
    }

    public String getAlertAction() {
        return mAlertAction;
    }

    public void setAlertAction(String mAlertAction) {
        this.mAlertAction = mAlertAction;
    }

    public String getNote() {
        return mNote;
    }

    /**
     * Writes mNote, the field returned by getNote and copied into the Clock by generateClock.
     */
    public void setAlertNote(String mAlertNote) {
        this.mNote = mAlertNote;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public String getThumbnailLocalDefault() {
        return mThumbnailLocalDefault;
    }

    public void setThumbnailLocalDefault(String thumbnailLocalDefault) {
        this.mThumbnailLocalDefault = thumbnailLocalDefault;
    }

    public String getThumbnailLocalFocused() {
        return mThumbnailLocalFocused;
    }

    public void setThumbnailLocalFocused(String thumbnailLocalFocused) {
        this.mThumbnailLocalFocused = thumbnailLocalFocused;
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String mPictureUrl) {
        this.mPicture = mPictureUrl;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    public boolean isNeedUpdate() {
        return mIsNeedUpdate;
    }

    public void setIsNeedUpdate(boolean mIsNeedUpdate) {
        this.mIsNeedUpdate = mIsNeedUpdate;
    }

    public int getParentID() {
        return mParentID;
    }

    public void setParentID(int mParentID) {
        this.mParentID = mParentID;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    public void setIsGroup(boolean mIsGroup) {
        this.mIsGroup = mIsGroup;
    }

    public String getGroupVar() {
        // A null group variable is replaced by "" and stored, so the value from getGroupVar is
        // never null; getClockVar has no such replacement.
        if (mGroupVar == null) {
            mGroupVar = "";
        }
        return mGroupVar;
    }

    public void setGroupVar(String mGroupVar) {
        this.mGroupVar = mGroupVar;
    }

    public String getClockVar() {
        return mClockVar;
    }

    public void setClockVar(String mClockVar) {
        this.mClockVar = mClockVar;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getIndexId() {
        return mIndexId;
    }

    public void setIndexId(String mIndexId) {
        this.mIndexId = mIndexId;
    }

    public String getParentIndexId() {
        return mParentIndexId;
    }

    public void setParentIndexId(String mParentIndexId) {
        this.mParentIndexId = mParentIndexId;
    }

    public boolean hasClock() {
        return mHasClock;
    }

    public void setHasClock(boolean mHasClock) {
        this.mHasClock = mHasClock;
    }

    public int getClockCount() {
        return mClockCount;
    }

    public void setClockCount(int mClockCount) {
        this.mClockCount = mClockCount;
    }

    public int getClockSetCount() {
        return mClockSetCount;
    }

    public void setClockSetCount(int mClockSetCount) {
        this.mClockSetCount = mClockSetCount;
    }

    public String getNamePinYin() {
        return mNamePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.mNamePinYin = namePinYin;
    }

    public String getRecommend() {
        return mRecommend;
    }

    public void setRecommend(String mRecommend) {
        this.mRecommend = mRecommend;
    }

    public boolean isSelectedAll() {
        return mIsSelectedAll;
    }

    public void setIsSelectedAll(boolean mIsSelectedAll) {
        this.mIsSelectedAll = mIsSelectedAll;
    }

    public String getAlertDuration() {
        return mAlertDuration;
    }

    public void setAlertDuration(String mAlertDuration) {
        this.mAlertDuration = mAlertDuration;
    }

    public String getReadOnlyItems() {
        return mReadOnlyItems;
    }

    public void setReadOnlyItems(String mReadOnlyItems) {
        this.mReadOnlyItems = mReadOnlyItems;
    }

    // 是否关闭闹钟组
    public boolean isGroupSwitch() {
        return mGroupSwitch;
    }

    public void setGroupSwitch(boolean mCloseAllGroup) {
        this.mGroupSwitch = mCloseAllGroup;
    }

    public String getRecommendImage() {
        return mRecommendImage;
    }

    public void setRecommendImage(String mRecommendImage) {
        this.mRecommendImage = mRecommendImage;
    }

    public String getLinkageItems() {
        return mLinkageItems;
    }

    public void setLinkageItems(String mLinkageItems) {
        this.mLinkageItems = mLinkageItems;
    }

    public String getGroupTip() {
        return mGroupTip;
    }

    public void setGroupTip(String mGroupTip) {
        this.mGroupTip = mGroupTip;
    }

    public String getClockTip() {
        return mClockTip;
    }

    public void setClockTip(String mClockTip) {
        this.mClockTip = mClockTip;
    }

    public void setNotificationMode(String notificationMode) {
        this.mNotificationMode = notificationMode;
    }

    public String getNotificationMode() {
        // Fills in and stores the default mode when the value is null or empty, which covers
        // templates from the full constructors since they never assign this field.
        if (StrUtils.isEmpty(mNotificationMode)) {
            mNotificationMode = ClockNotificationMode.getDefaultMode();
        }
        return mNotificationMode;
    }

    @Override
    public String toString() {
        // Produces "; key=value" pairs, starting with a separator; some labels differ from the
        // field names (mName for the list name, mSoundVolume for the volume), and the lunar flag,
        // user-selected ahead time, tips, read-only and linkage items, recommend image, alert
        // duration, group switch and notification mode are not included.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("");

        strBuffer.append("; mID=");
        strBuffer.append(mID);

        strBuffer.append("; mWeight=");
        strBuffer.append(mWeight);

        strBuffer.append("; mName=");
        strBuffer.append(mClockTemplateListName);

        strBuffer.append("; mTitle=");
        strBuffer.append(mClockTitle);

        strBuffer.append("; mCycleType=");
        strBuffer.append(mCycleType);

        strBuffer.append("; mTriggerDayOfWeek=");
        strBuffer.append(mTriggerDayOfWeek);

        strBuffer.append("; mTriggerDayOfMonth=");
        strBuffer.append(mTriggerDayOfMonth);

        strBuffer.append("; mTriggerDate=");
        strBuffer.append(mTriggerDate);

        strBuffer.append("; mTriggerTime=");
        strBuffer.append(mTriggerTime);

        strBuffer.append("; mAheadTime=");
        strBuffer.append(mAheadTime);

        strBuffer.append("; mAlertRing=");
        strBuffer.append(mAlertRing);

        strBuffer.append("; mAlertVibrator=");
        strBuffer.append(mAlertVibrator);

        strBuffer.append("; mAlertCrescendo=");
        strBuffer.append(mAlertCrescendo);

        strBuffer.append("; mSoundVolume=");
        strBuffer.append(mAlertVolume);

        strBuffer.append("; mAlertAction=");
        strBuffer.append(mAlertAction);

        strBuffer.append("; mNote=");
        strBuffer.append(mNote);

        strBuffer.append("; mThumbnail=");
        strBuffer.append(mThumbnail);

        strBuffer.append("; mThumbnailLocalDefault=");
        strBuffer.append(mThumbnailLocalDefault);

        strBuffer.append("; mThumbnailLocalFocused=");
        strBuffer.append(mThumbnailLocalFocused);

        strBuffer.append("; mPicture=");
        strBuffer.append(mPicture);

        strBuffer.append("; mIsDeleted=");
        strBuffer.append(mIsDeleted);

        strBuffer.append("; mIsNeedUpdate=");
        strBuffer.append(mIsNeedUpdate);

        strBuffer.append("; mParentID=");
        strBuffer.append(mParentID);

        strBuffer.append("; mIsGroup=");
        strBuffer.append(mIsGroup);

        strBuffer.append("; mGroupVar=");
        strBuffer.append(mGroupVar);

        strBuffer.append("; mClockVar=");
        strBuffer.append(mClockVar);

        strBuffer.append("; mUpdateTime=");
        strBuffer.append(mUpdateTime);

        strBuffer.append("; mIndexId=");
        strBuffer.append(mIndexId);

        strBuffer.append("; mParentIndexId=");
        strBuffer.append(mParentIndexId);

        strBuffer.append("; mHasClock=");
        strBuffer.append(mHasClock);

        strBuffer.append("; mClockCount=");
        strBuffer.append(mClockCount);

        strBuffer.append("; mClockSetCount=");
        strBuffer.append(mClockSetCount);

        strBuffer.append("; mNamePinYin=");
        strBuffer.append(mNamePinYin);

        strBuffer.append("; mRecommend=");
        strBuffer.append(mRecommend);

        strBuffer.append("; mIsSelectedAll=");
        strBuffer.append(mIsSelectedAll);

        return strBuffer.toString();
    }
}
