/*
 * Checks, under a plain Application so no app start-up code runs, that the built resource table
 * and the R class agree. The splash layout id is pinned to a fixed number and must map back to the
 * entry name splash. The layout must also inflate, and its version TextView must show the
 * formatted version string.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource package that aapt builds from res/ carries the numbers of the given R.java. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void splashLayoutInflatesWithTheGivenNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        // Pinning the number makes any shift in resource numbering fail here, before inflation is
        // tried.
        assertEquals(2130903116, R.layout.splash);
        assertEquals("splash", context.getResources().getResourceEntryName(R.layout.splash));

        View splash = LayoutInflater.from(context).inflate(R.layout.splash, null);
        TextView version = (TextView) splash.findViewById(R.id.splash_version_text);
        version.setText(context.getString(R.string.app_version, "1.0"));
        assertTrue(version.getText().toString().contains("1.0"));
    }
}
