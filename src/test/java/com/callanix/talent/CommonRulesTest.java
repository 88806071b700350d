/*
 * Checks the conversions and parsers that the clock features depend on: ChineseCalendar's solar
 * and lunar conversion, in which a leap month is numbered as its month plus 12, StrUtils splitting
 * and key lookup in a query-style fragment, and JSONSerializer filling collectors from JSON. Each
 * test builds its own inputs and shares no state with the others.
 */
package com.callanix.talent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.http.JSONSerializer;
import com.callanix.talent.common.http.collector.AppInitCollector;
import com.callanix.talent.common.http.collector.ClockTemplateCollector;
import com.callanix.talent.common.utils.StrUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The rules that the clock jobs rest on: lunar dates, the string helpers and the template JSON. */
public class CommonRulesTest {

    @Test
    public void lunarConversionGoesBothWaysIncludingALeapMonth() {
        LunarDate newYear = ChineseCalendar.convertSolarToLunar(2024, 2, 10);
        // The three lunar fields are joined into one "year-month-day" string, so a failing
        // assertion shows all of them at once.
        assertEquals("2024-1-1", newYear.iYear + "-" + newYear.iMonth + "-" + newYear.iDay);

        // the first day of the leap second month of 2023 is month 2 + 12
        LunarDate leap = ChineseCalendar.convertSolarToLunar(2023, 3, 22);
        assertEquals("2023-14-1", leap.iYear + "-" + leap.iMonth + "-" + leap.iDay);
        SolarDate back = ChineseCalendar.convertLunarToSolar(2023, 14, 1);
        assertEquals("2023-3-22", back.iYear + "-" + back.iMonth + "-" + back.iDay);
        SolarDate plainSecondMonth = ChineseCalendar.convertLunarToSolar(2023, 2, 1);
        assertEquals("2023-2-20", plainSecondMonth.iYear + "-" + plainSecondMonth.iMonth + "-" + plainSecondMonth.iDay);
        // The leap second month of 2023 runs 29 days, and it is asked for with the same
        // month-plus-12 number.
        assertEquals(29, ChineseCalendar.getLunarMonthDays(2023, 14));

        // the new moon of the 2027 new year falls at 23:56 Beijing time, on 6 February
        LunarDate newYear2027 = ChineseCalendar.convertSolarToLunar(2027, 2, 6);
        assertEquals("2027-1-1", newYear2027.iYear + "-" + newYear2027.iMonth + "-" + newYear2027.iDay);
        SolarDate lantern2027 = ChineseCalendar.convertLunarToSolar(2027, 1, 15);
        // The lantern day is lunar day 15, fourteen days after the new year of 6 February, which
        // gives 20 February.
        assertEquals("2027-2-20", lantern2027.iYear + "-" + lantern2027.iMonth + "-" + lantern2027.iDay);
    }

    @Test
    public void splitAndValueStartingWithKeepTheirEdgeCases() {
        // Empty parts are kept, both between adjacent separators and after a trailing one, so
        // "1--3-" yields four parts.
        assertArrayEquals(new String[] {"1", "", "3", ""}, StrUtils.split("1--3-", '-'));
        assertArrayEquals(new String[] {"abc"}, StrUtils.split("abc", '-'));
        // A null input gives an empty array instead of throwing.
        assertEquals(0, StrUtils.split(null, '-').length);

        String fragment = "access_token=abc&expires_in=3600";
        // The value runs from the end of the key to the next "&" or to the end of the string, so
        // "expires_in=" gives "3600" even with no "&" after it. A key that is absent returns the
        // given default.
        assertEquals("abc", StrUtils.getValueStartingWith(fragment, "access_token=", "&", "none"));
        assertEquals("3600", StrUtils.getValueStartingWith(fragment, "expires_in=", "&", "none"));
        assertEquals("none", StrUtils.getValueStartingWith(fragment, "uid=", "&", "none"));
    }

    @Test
    public void templateJsonFillsNestedAndListFields() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"起床\",\"id\":\"qichuang\",\"clock_group\":true,"
                + "\"clock_count\":1,\"clocks\":[{\"name\":\"早起\",\"id\":\"qichuang_zaoqi\",\"clock\":true,"
                + "\"clock_count\":1,\"cycle\":{\"type\":\"每天\",\"trigger_time\":\"07:00\"},"
                + "\"alert\":{\"ring\":\"violin\",\"shake\":true}}]}");
        ClockTemplateCollector collector = new ClockTemplateCollector();
        JSONSerializer.deserializeJSONObject(collector, json);

        List<ClockTemplate> templates = collector.getClockTemplateList();
        // The group and its nested clock come out as one flat list with the group first, and the
        // clock records the group's id as its parent.
        assertEquals(2, templates.size());
        assertEquals("起床", templates.get(0).getName());
        ClockTemplate clock = templates.get(1);
        assertEquals("qichuang", clock.getParentIndexId());
        assertEquals("每天", clock.getCycleType());
        assertEquals("07:00", clock.getTriggerTime());
        assertEquals("violin", clock.getAlertRing());
        // The alert JSON gives no volume, so 0.67 is the value the template holds when none is
        // given.
        assertEquals(0.67F, clock.getAlertVolume(), 0.001F);
    }

    @Test
    public void anAppInitReplyWithoutUpdateTimeReadsAsNeverUpdated() throws Exception {
        AppInitCollector collector = new AppInitCollector();
        JSONSerializer.deserializeJSONObject(collector, new JSONObject("{\"ver\":\"1.0\"}"));

        // A reply without an update time leaves the stored time at 0, and force sync stays off.
        assertEquals(0, collector.getTemplateUpdatetime());
        assertFalse(collector.isForceSync());
    }
}
