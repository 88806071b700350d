/*
 * Holds the data for one row of the clock groups list: its type, the clock group it stands for,
 * category and settings strings, counts of opened and stopped clocks, and a latest clock. Every
 * member is a plain getter or setter with no checks. MyClocksListViewAdapter reads the type, group
 * and opened count to draw a row, and writes the counts when the group switch is clicked.
 */
package com.callanix.talent.view.myclocks.adapter;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockGroup;

public class MyClocksGroupItem {

    /**
     * The group-title, settings-title and settings types all hold 1, so an item's type only tells
     * a clock row (0) from a non-clock row.
     */
    public final static int CLOCK_ITEM_TYPE_CLOCK_GROUP_TITLE = 1;

    public final static int CLOCK_ITEM_TYPE_CLOCK = 0;

    public final static int CLOCK_ITEM_TYPE_SETTINGS_GROUP_TITLE = 1;

    public final static int CLOCK_ITEM_TYPE_SETTINGS = 1;

    /**
     * A new item counts as a clock row until setItemType is called.
     */
    private int mItemType = CLOCK_ITEM_TYPE_CLOCK;

    private ClockGroup mClockGroup;

    private String mClockCategory;

    private String mSettingsItemStr;

    private String mSettingsCategory;

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public ClockGroup getClockGroup() {
        return mClockGroup;
    }

    public void setClockGroup(ClockGroup mClockGroup) {
        this.mClockGroup = mClockGroup;
    }

    public String getClockCategory() {
        return mClockCategory;
    }

    public void setClockCategory(String mClockCategory) {
        this.mClockCategory = mClockCategory;
    }

    public String getSettingsItemStr() {
        return mSettingsItemStr;
    }

    public void setSettingsItemStr(String mSettingsItemStr) {
        this.mSettingsItemStr = mSettingsItemStr;
    }

    public String getSettingsCategory() {
        return mSettingsCategory;
    }

    public void setSettingsCategory(String mSettingsCategory) {
        this.mSettingsCategory = mSettingsCategory;
    }

    private Clock mLatestClock;
    /**
     * MyClocksListViewAdapter shows the group switch as on whenever this count is above zero.
     */
    private int mOpenedClocks;
    private int mStoppedClocks;

    /**
     * Reads and writes the same field as getClockGroup and setClockGroup.
     */
    public ClockGroup getmClockGroup() {
        return mClockGroup;
    }

    public void setmClockGroup(ClockGroup mClockGroup) {
        this.mClockGroup = mClockGroup;
    }

    public Clock getLatestClock() {
        return mLatestClock;
    }

    public void setLatestClock(Clock mClockGroup) {
        this.mLatestClock = mClockGroup;
    }

    public int getOpenedClocks() {
        return mOpenedClocks;
    }

    public void setOpenedClocks(int mOpenedClocks) {
        this.mOpenedClocks = mOpenedClocks;
    }

    public int getStoppedClocks() {
        return mStoppedClocks;
    }

    public void setStoppedClocks(int mStoppedClocks) {
        this.mStoppedClocks = mStoppedClocks;
    }

}
