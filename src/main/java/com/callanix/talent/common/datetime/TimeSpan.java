package com.callanix.talent.common.datetime;

/**
 * A signed length of time in milliseconds; positive when the first date is later.
 */
public class TimeSpan {

    long m_millis;

    /**
     * Returns new TimeSpan object of zero length.
     */
    public TimeSpan() {
        m_millis = 0;
    }

    public TimeSpan(long millis) {
        m_millis = millis;
    }

    /**
     * Returns new TimeSpan object representing difference between
     * date1 and date2.
     *
     * @param date1 value to subtract from
     * @param date2 value to subtract
     */
    public TimeSpan(ClockDateTime date1, ClockDateTime date2) {
        // A null date on either side gives a zero span.
        if (date1 != null && date2 != null) {
            m_millis = date1.getUTCTimeInMillis() - date2.getUTCTimeInMillis();
        } else {
            m_millis = 0;
        }
    }

    /**
     * Returns new TimeSpan object representing difference between
     * current time and date.
     *
     * @param date date to perform difference from current time.
     */
    public TimeSpan(ClockDateTime date) {
        // Current time minus date, so a past date gives a positive span.
        this(new ClockDateTime(), date);
    }

    /**
     * Returns String representation.
     *
     * @return String
     */
    public String toString() {
        return "m_millis:" + m_millis;
    }

    public long getTime() {
        return m_millis;
    }
}
