package com.callanix.talent.clock.entity;

import com.callanix.talent.common.datetime.ClockDateTime;

/**
 * One row of clock_event_table: an event of a given type (see ClockEventManager's
 * CLOCK_EVENT_TYPE_* codes), its description, the points it earned and when it happened.
 */
public class ClockEvent {

    private int mId;

    /**
     * Not checked against the CLOCK_EVENT_TYPE_* codes here; any int is kept as given.
     */
    private int mType;

    private String mDesc;

    /**
     * Points this event earned, stored as given; the class puts no bound on their sign or size.
     */
    private int mIntegral;

    private ClockDateTime mCreatedTime;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getIntegral() {
        return mIntegral;
    }

    public void setIntegral(int integral) {
        mIntegral = integral;
    }

    public ClockDateTime getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(ClockDateTime createdTime) {
        mCreatedTime = createdTime;
    }
}
