/*
 * Checks the clock rules through direct calls with no screens. These are the text and millisecond
 * forms of ClockAheadTime and ClockSnooze, and the next occurrence that
 * ClocksManager.adjustClockTime picks for each cycle, lunar yearly clocks included. Every cycle
 * case goes through adjust. adjust turns a chosen moment into an ahead time measured from the real
 * current time, so the expected values are built from dates computed from today, never from fixed
 * dates. The helpers at the end build those dates and format them for comparison.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.ClockAheadTime;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.datetime.ClockDateTime;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * The rules a clock rests on: ahead-time and snooze texts, and ClocksManager.adjustClockTime, the
 * next time of each cycle type. adjustClockTime looks for the first occurrence whose early ring
 * (occurrence minus ahead time) is still to come, so an ahead time reaching from now to a chosen
 * moment asks for the first occurrence after that moment; that is how these tests cross month and
 * year ends whatever the date today.
 */
public class ClockRulesTest extends AppTestBase {

    /**
     * Used both to parse full clock times and to format expected times, so results are compared as
     * strings to the minute.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Test
    public void aheadTimeTextsParseToMillisAndBack() {
        assertEquals(0L, ClockAheadTime.getAheadTimeMillisByString("不提前"));
        assertEquals(15 * 60_000L, ClockAheadTime.getAheadTimeMillisByString("提前15分钟"));
        assertEquals(3_600_000L, ClockAheadTime.getAheadTimeMillisByString("提前1小时"));
        assertEquals(3 * 86_400_000L, ClockAheadTime.getAheadTimeMillisByString("提前3天"));
        assertEquals("提前2天", ClockAheadTime.getAheadTimeStringByMillis(2 * 86_400_000L));
        // Thirty seconds is below the smallest listed ahead time and comes back as the no-advance
        // text.
        assertEquals("不提前", ClockAheadTime.getAheadTimeStringByMillis(30_000L));
        // The config form takes a number and a unit letter, so 2w gives two weeks in milliseconds.
        assertEquals(2 * 7 * 86_400_000L, ClockAheadTime.getAheadTimeLong("2w"));
        assertEquals("提前30分钟", ClockAheadTime.getAheadTimeStrByConfig("30m"));
        // a time off the list is shown in order among the list's texts
        assertEquals(Arrays.asList("不提前", "提前15分钟", "提前30分钟", "提前45分钟", "提前1小时", "提前1天", "提前2天",
                "提前3天"), ClockAheadTime.getClockAheadTimeStringList(45 * 60_000L));
    }

    @Test
    public void snoozeTextsParseToMillisAndBack() {
        assertEquals(15 * 60_000L, ClockSnooze.getMillsByClockSnoozeStr("15分钟"));
        assertEquals(3_600_000L, ClockSnooze.getMillsByClockSnoozeStr("1小时"));
        assertEquals("30分钟", ClockSnooze.getClockSnoozeStrByMills(30 * 60_000L));
        // A value between listed snoozes, 7 minutes, comes back as the 10-minute text.
        assertEquals("10分钟", ClockSnooze.getClockSnoozeStrByMills(7 * 60_000L));
    }

    @Test
    public void nextTimeOfEachCycleAcrossMonthAndYearEnds() {
        // Forty days ahead keeps the end of that month well in the future, so the ahead time is
        // positive whatever today is. Adding one to that date's year puts yearEnd at least a year
        // away.
        LocalDate later = LocalDate.now().plusDays(40);
        LocalDateTime monthEnd = YearMonth.from(later).atEndOfMonth().atTime(23, 0);
        int year = later.getYear() + 1;
        LocalDateTime yearEnd = LocalDateTime.of(year, 12, 31, 23, 0);

        // monthEnd is 23:00 on the month's last day, already past 08:00, so the daily clock's next
        // ring is 08:00 on the 1st of the next month.
        assertEquals(at(monthEnd.plusDays(1).withHour(8)), next("每天", "08:00", "", monthEnd));
        assertEquals(at(LocalDateTime.of(year + 1, 1, 1, 8, 0)), next("每天", "08:00", "", yearEnd));
        // The hourly clock keeps only its minute. After 23:30 on 31 December, the next :05 is
        // 00:05 on 1 January.
        assertEquals(at(LocalDateTime.of(year + 1, 1, 1, 0, 5)), next("每小时", "08:05", "", yearEnd.withMinute(30)));
        // The monthly clock keeps its day, the 15th. After 31 December it next rings on 15 January
        // of the following year.
        assertEquals(at(LocalDateTime.of(year + 1, 1, 15, 8, 0)), next("每月", year + "-06-15 08:00", "", yearEnd));
        // a clock on the 31st rings only in months that have a 31st
        assertEquals(at(LocalDateTime.of(year, 5, 31, 8, 0)), next("每月", year + "-01-31 08:00", "",
                LocalDateTime.of(year, 4, 30, 23, 0)));
        // From 1 February the next 31st is 31 March, because February has none.
        assertEquals(at(LocalDateTime.of(year, 3, 31, 8, 0)), next("每月", year + "-01-31 08:00", "",
                LocalDateTime.of(year, 2, 1, 0, 0)));
        assertEquals(at(LocalDateTime.of(year + 1, 3, 1, 8, 0)), next("每年", year + "-03-01 08:00", "", yearEnd));
        // At 07:00 on 31 December the 08:00 ring of that same day is still to come, so no roll to
        // the next year happens.
        assertEquals(at(LocalDateTime.of(year, 12, 31, 8, 0)), next("每年", year + "-12-31 08:00",
                "", yearEnd.withHour(7)));
        // The days string numbers Monday as 1, so "1" asks for the first Monday after yearEnd, and
        // "6-7" below asks for Saturday and Sunday.
        assertEquals(at(firstAfter(yearEnd, DayOfWeek.MONDAY)), next("每周", "08:00", "1", yearEnd));
        assertEquals(at(firstAfter(monthEnd, DayOfWeek.SATURDAY)), next("周末", "08:00", "6-7", monthEnd));
        LocalDateTime workday = firstAfter(yearEnd, DayOfWeek.MONDAY);
        // The expected workday is the earliest of the first Monday to Friday after yearEnd.
        for (DayOfWeek day : new DayOfWeek[] {DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
                DayOfWeek.FRIDAY}) {
            if (firstAfter(yearEnd, day).isBefore(workday)) {
                workday = firstAfter(yearEnd, day);
            }
        }
        assertEquals(at(workday), next("工作日", "08:00", "1-2-3-4-5", yearEnd));
        // A non-repeating clock returns its stored time unchanged, even though that time is before
        // the moment.
        assertEquals("不重复 keeps its time", year + "-05-01 08:00", next("不重复", year + "-05-01 08:00", "", yearEnd));
    }

    @Test
    public void yearlyLunarClockFollowsItsLunarDate() {
        int year = LocalDate.now().getYear() + 2;
        // a Mid-Autumn clock (lunar 8-15) saved two years ago
        SolarDate saved = ChineseCalendar.convertLunarToSolar(year - 2, 8, 15);
        String clock = String.format("%d-%02d-%02d 08:00", saved.iYear, saved.iMonth, saved.iDay);
        // 1 January comes before that year's Mid-Autumn, so it expects the same year's date. 20
        // October comes after it, since the festival falls by 8 October, so it expects the next
        // year's date.
        for (LocalDateTime moment : new LocalDateTime[] {LocalDateTime.of(year, 1, 1, 0, 0),
                LocalDateTime.of(year, 10, 20, 0, 0)}) {
            LocalDateTime next = LocalDateTime.parse(nextLunar(clock, moment), FORMAT);
            LunarDate lunar = ChineseCalendar.convertSolarToLunar(next.getYear(), next.getMonthValue(), next.getDayOfMonth());
            assertEquals(8, lunar.iMonth);
            assertEquals(15, lunar.iDay);
            assertEquals(8, next.getHour());
            // the first Mid-Autumn after the moment; it falls between 7 September and 8 October
            SolarDate before = ChineseCalendar.convertLunarToSolar(lunar.iYear - 1, 8, 15);
            assertTrue(next.isAfter(moment)
                    && LocalDate.of(before.iYear, before.iMonth, before.iDay).isBefore(moment.toLocalDate()));
            assertTrue(next.toLocalDate().isAfter(LocalDate.of(next.getYear(), 9, 6))
                    && next.toLocalDate().isBefore(LocalDate.of(next.getYear(), 10, 9)));
        }
    }

    // ---- helpers ----

    /** adjustClockTime for a clock added at the given local time (or with only hour:minute). */
    private static String next(String cycle, String clockTime, String days, LocalDateTime moment) {
        // A clockTime of five characters is taken as HH:mm on today's date. Anything else is
        // parsed as a full yyyy-MM-dd HH:mm time.
        return adjust(cycle, clockTime, days, false, moment);
    }

    private static String nextLunar(String clockTime, LocalDateTime moment) {
        return adjust("每年", clockTime, "", true, moment);
    }

    private static String adjust(String cycle, String clockTime, String days, boolean lunar, LocalDateTime moment) {
        LocalDateTime time = clockTime.length() == 5
                ? LocalDate.now().atTime(Integer.parseInt(clockTime.substring(0, 2)), Integer.parseInt(clockTime.substring(3)))
                : LocalDateTime.parse(clockTime, FORMAT);
        ClockDateTime clock = new ClockDateTime(time.getYear(), time.getMonthValue(), time.getDayOfMonth(),
                time.getHour(), time.getMinute(), 0, false);
        // The moment is read in the system default zone, the same one that LocalDate.now() uses.
        // Subtracting the current millis gives an ahead time whose early ring lands on the moment.
        long ahead = moment.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
        return ClocksManager.getInstance().adjustClockTime("闹钟", cycle, clock, ahead, days, lunar, true)
                .toLocalString("yyyy-MM-dd HH:mm");
    }

    private static String at(LocalDateTime time) {
        return time.format(FORMAT);
    }

    /** 08:00 of the first given weekday after the moment. */
    private static LocalDateTime firstAfter(LocalDateTime moment, DayOfWeek day) {
        LocalDateTime time = moment.toLocalDate().atTime(8, 0);
        // Starting at 08:00 on the moment's own date, the loop skips days until the time is
        // strictly after the moment and on the wanted weekday. From 23:00 on 31 December it begins
        // checking with 1 January.
        while (!time.isAfter(moment) || time.getDayOfWeek() != day) {
            time = time.plusDays(1);
        }
        return time;
    }
}
