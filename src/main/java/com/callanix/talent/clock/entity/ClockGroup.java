/*
 * Holds an alarm group's name, sort weight and note.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.database.ClockGroupDbUtils;

/**
 * 闹钟组对象
 *
 */
public class ClockGroup {
    /** 闹钟组名称 **/
    private String mGroupName;
    /** 闹钟组排序 **/
    private int mGroupWeight;
    /** 闹钟组备注 **/
    private String mGroupNote;

    public final static String KEY_CLOCK_GROUP_NAME = "KEY_CLOCK_GROUP_NAME";

    /**
     * Empty strings and a zero weight, so the getters of a default group do not return null.
     */
    public ClockGroup() {
        mGroupName = "";
        mGroupWeight = 0;
        mGroupNote = "";
    }

    //create new group
    public ClockGroup(String name) {
        // Reads the largest stored weight from the group database and adds 1, so the new group
        // sorts after every stored one. Constructing it needs the app context and performs that
        // database read.
        mGroupName = name;
        mGroupWeight = ClockGroupDbUtils.getInstance(
                ZalveDorApp.getContext()).getBiggestGroupWeight() + 1;
        mGroupNote = "";
    }

    public ClockGroup(String name, int orderId, String note) {
        mGroupName = name;
        mGroupWeight = orderId;
        mGroupNote = note;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String name) {
        mGroupName = name;
    }

    public int getGroupWeight() {
        return mGroupWeight;
    }

    public void setGroupWeight(int orderId) {
        mGroupWeight = orderId;
    }

    public String getGroupNote() {
        return mGroupNote;
    }

    public void setGroupNote(String note) {
        mGroupNote = note;
    }

}
