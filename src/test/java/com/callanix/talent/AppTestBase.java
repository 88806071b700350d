/*
 * Base class for every Robolectric test of the app. Loading it starts StandInServer once. After
 * each test it clears the app's alert clocks and nulls the static fields of the listed classes, so
 * the next test's fresh application builds them again against its own data folder. waitFor pumps
 * the main looper while background work runs, and QueryOnlyProvider leaves tests only query to
 * write for a content provider.
 */
package com.callanix.talent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.common.database.ClockBaseDatabaseHelper;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockEventDbUtils;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.database.MainScreenHelpDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.view.UIHandler;
import com.callanix.talent.view.floatview.FloatViewMonitorManager;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.standin.StandInServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test in the app as the manifest joins it. Robolectric keeps a sandbox's classes between
 * tests but gives each test a new application and data folder, so the app's singletons, which
 * hold database connections of the last test, are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The servers' stand-in; starting it points every server address of the app at it. */
    protected static final StandInServer SERVER = startServer();

    /**
     * Wraps the checked IOException so the static field initializer can call this. A failure then
     * surfaces as an ExceptionInInitializerError when the class first loads, which fails the tests
     * of every subclass.
     */
    private static StandInServer startServer() {
        try {
            return StandInServer.start();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Only these classes have their static state reset between tests. A class missing from this
     * array keeps whatever instance it cached during the previous test.
     */
    private static final Class<?>[] SINGLETONS = {AppInitUtil.class, ClocksManager.class,
            ClockEventManager.class, ClockTemplateManager.class, LoginSession.class, SoundPlayer.class,
            ClockBaseDatabaseHelper.class, DbHelper.class, ClockDbUtils.class, ClockEventDbUtils.class,
            ClockGroupDbUtils.class, ClockTemplateDbUtils.class, CurrentCityDbUtils.class,
            MainScreenHelpDbUtils.class, RecommendClockUtils.class, UserDbUtils.class,
            WeatherDbUtils.class, UIHandler.class, MainScreenUIHandler.class,
            FloatViewMonitorManager.class};

    /**
     * JUnit runs this after every test of every subclass, whether the test passed or failed.
     */
    @After
    public void dropSingletons() throws Exception {
        // Runs before any field is nulled, so it still sees the state built up during the test.
        ZalveDorApp.clearAllAlertClock();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final reference fields are nulled. Writing a static final field
                // through reflection throws, and set(null, null) on a primitive field throws too.
                // Static caches such as lists and listeners in these classes are cleared along
                // with the instances.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive()) {
                    // Most of these fields are private, hence setAccessible; the null first
                    // argument of set addresses the static field.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so the loop stops as soon as it holds. After
        // 500 rounds it gives up silently, which is why callers assert the outcome afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything the background work posted to the main thread just before the
        // loop stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A test content provider that only answers queries. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: insert returns no new Uri, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
