/*
 * Starts the launcher activity and lets its background init run through waitFor. Checks that the
 * splash asked for the main screen and that the clock list is no longer empty. Then builds the
 * main screen from that same intent and checks it stays open once the main looper has drained.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.view.main.ZalveDorMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher activity starts, the init runs and the main screen opens with the sample clocks. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherRunsInitAndOpensMainScreenWithSampleClocks() throws Exception {
        ActivityController<ZalveDorActivity> splash = Robolectric.buildActivity(ZalveDorActivity.class).setup();
        // The splash starts the main screen only after its init finishes, so the looper is pumped
        // until a started intent shows up, for up to 500 rounds of at least 10 ms.
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash.get()).peekNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        assertEquals(ZalveDorMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("sample clocks are added on first run",
                ClocksManager.getInstance().getActiveClockList(true).isEmpty());

        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }
}
