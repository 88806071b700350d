/*
 * Drives ClockShowActivity, the detail screen of a rung clock, under Robolectric in three ways:
 * opened from the alert screen, opened from a stored HistoryClock id, and recovering through the
 * retry button after a failed note fetch. Each test builds a clock, makes it ring or records it as
 * rung, and starts the activity with the resulting intent. Notes and pages load asynchronously, so
 * each test polls with waitFor before it asserts on what the WebView was last given. The @After
 * hook clears the alerting clocks so an alert raised in one test does not reach the next.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.github.kevinsawicki.http.HttpRequest;
import com.zalvedor.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The detail page of a rung clock with a REST or web note, opened from the alert or the main list. */
public class ClockDetailTest extends AppTestBase {

    /**
     * A note with the rest scheme, which the app is expected to fetch: the alert shows its text,
     * and the detail WebView receives its HTML through loadDataWithBaseURL.
     */
    private static final String NEWS_NOTE = "rest://clock.service.example/api/news/hot/17";
    /** The byline of the stand-in's hot news; the app may skip a news item it has shown. */
    private static final String NEWS_BY = "本报记者";

    @After
    public void clearAlertingClocks() {
        // The alerting clocks are held through static calls on ZalveDorApp, so they outlive a
        // single test unless they are cleared here.
        ZalveDorApp.clearAllAlertClock();
    }

    @Test
    public void detailFromAlertShowsRestNoteOfStandIn() throws Exception {
        Clock clock = AlarmRingTest.newClock("头条新闻", R.string.clock_period_once_every_day, 0);
        clock.setClockNote(NEWS_NOTE);
        // comeDue makes the clock ring, so openAlert has an alerting clock to show.
        AlarmRingTest.comeDue(clock);
        ClockAlertActivity alert = AlarmRingTest.openAlert().get();
        TextView note = alert.findViewById(R.id.alert_activity_clock_note);
        waitFor(() -> note.getText().toString().startsWith("今日头条"));
        // The assertion repeats the waited-for condition so that a note which never arrives fails
        // here with the current text.
        assertTrue(note.getText().toString().startsWith("今日头条"));

        alert.findViewById(R.id.alert_activity_clock_detail_layout).performClick();
        // Robolectric records the started activity instead of launching it, so the test reads the
        // intent back and builds ClockShowActivity from it, keeping every extra the alert put in.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClockShowActivity.class.getName(), detail.getComponent().getClassName());
        ClockShowActivity show = Robolectric.buildActivity(ClockShowActivity.class, detail).setup().get();
        WebView web = show.findViewById(R.id.clock_detail_activity_content_webview);
        // The note is rendered through loadDataWithBaseURL only after the fetch completes, so the
        // test waits until the shadow has recorded such a call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(NEWS_BY));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void rungWeatherClockShowsTheStandInWeatherPageOfTheStoredCity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // mockClocks seeds the default clocks, which include the weather clock that findClock
        // looks up by name.
        MockClocks.mockClocks(context);
        // The weather page is expected to be for this stored city, so the record must exist before
        // the activity starts.
        CurrentCityDbUtils.getInstance(context).addCityInfo(
                new CityInfo(101210101, "浙江", "杭州", "杭州", "zhejiang", "hangzhou", "hangzhou", true));
        Clock clock = ClockAddEditTest.findClock(MockClocks.DEFAULT_CLOCK_WEATHER_NAME);
        clock.setClockTime(new ClockDateTime());
        HistoryClock rung = new HistoryClock(clock);
        // ClockShowActivity finds its clock by KEY_HISTORY_CLOCK_UU_ID, so the rung record must be
        // saved before the intent is built from its id.
        rung.createOrUpdate();
        Intent intent = new Intent(context, ClockShowActivity.class)
                .putExtra(ClockShowActivity.KEY_HISTORY_CLOCK_UU_ID, rung.id);
        ClockShowActivity show = Robolectric.buildActivity(ClockShowActivity.class, intent).setup().get();

        WebView web = show.findViewById(R.id.clock_detail_activity_content_webview);
        // The test fetches the WebView's last URL itself with a blocking HTTP GET, which checks
        // that the URL leads to a page for the stored city.
        String page = HttpRequest.get(shadowOf(web).getLastLoadedUrl()).body();
        // The page is passed as the assertion message, so a mismatch prints what was actually
        // served.
        assertTrue(page, page.contains("杭州") && page.contains("小雨 25℃~17℃"));
    }

    @Test
    public void failedRestNoteOffersRetryThatLoadsIt() throws Exception {
        // Emptying the cache keeps a copy of the note saved by an earlier test from filling the
        // page, so the detail screen must fetch it and can fail.
        FileUtils.clearFileInDir(ZalveDorApp.DIR_CACHE);
        Clock clock = AlarmRingTest.newClock("头条新闻", R.string.clock_period_once_every_day, -1);
        clock.setClockNote(NEWS_NOTE);
        clock.setChineseDateTime(clock.getClockTime());
        HistoryClock rung = new HistoryClock(clock);
        rung.createOrUpdate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockShowActivity.class)
                .putExtra(ClockShowActivity.KEY_HISTORY_CLOCK_UU_ID, rung.id);

        // The current value is saved so the finally block can put it back.
        String notesServer = System.getProperty("zalvedor.notes");
        // The address points at a local port where the fetch fails, so the screen shows its
        // failure layout.
        System.setProperty("zalvedor.notes", "http://127.0.0.1:9");
        ClockShowActivity show;
        View failed;
        try {
            show = Robolectric.buildActivity(ClockShowActivity.class, intent).setup().get();
            failed = show.findViewById(R.id.clock_detail_info_fetch_failed_layout);
            waitFor(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, failed.getVisibility());
        } finally {
            // Restoring the address before the retry lets the retry reach the working notes
            // server, and the finally block keeps a failed assertion from leaving the broken
            // address for later tests.
            System.setProperty("zalvedor.notes", notesServer);
        }

        show.findViewById(R.id.clock_detail_info_fetch_again_button).performClick();
        WebView web = show.findViewById(R.id.clock_detail_activity_content_webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(NEWS_BY));
        // After a successful retry the failure layout is expected to be hidden again.
        assertEquals(View.GONE, failed.getVisibility());
    }
}
