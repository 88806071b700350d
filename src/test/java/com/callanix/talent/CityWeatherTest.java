/*
 * Covers cities and weather. Picking a city through SelectCityActivity stores it as manually
 * selected, and the dial then shows the weather fetched for it. Running WeatherWorker for a city
 * code with no weather data stores nothing and sends no refresh message through
 * MainScreenUIHandler. A simulated network location near Shanghai makes the main screen store
 * Shanghai as the located city. CurrentCityDbUtils and WeatherDbUtils hold the results the asserts
 * read.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.worker.WeatherWorker;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.main.SelectCityActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Pick a city, its weather from the stand-in on the dial; locate the nearest city. */
public class CityWeatherTest extends AppTestBase {

    @Test
    public void cityPickedFromTheDialShowsItsWeatherOnTheDial() throws Exception {
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        // The weather area of the analog dial opens the city picker.
        main.findViewById(R.id.widget_analog_clock_weather_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), open.getComponent().getClassName());

        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, open).setup().get();
        ListView list = findList(select);
        // The picker goes level by level and the same name appears at each of three levels, so it
        // is clicked three times; the activity finishes after the third.
        pick(list, "北京");
        pick(list, "北京");
        pick(list, "北京");
        assertTrue(select.isFinishing());

        CityInfo city = CurrentCityDbUtils.getInstance(main).getCityInfo();
        assertEquals(101010100, city.getCityCode());
        assertTrue(city.isManualSelected());
        TextView temperature = main.findViewById(R.id.widget_analog_clock_weather_temperature);
        // The weather comes from a background fetch, so the text is polled until it matches, then
        // asserted, since waitFor never fails by itself.
        waitFor(() -> "26℃~15℃".equals(temperature.getText().toString()));
        assertEquals("26℃~15℃", temperature.getText().toString());
        assertEquals("北京", ((TextView) main.findViewById(R.id.widget_analog_clock_weather_city)).getText().toString());
    }

    @Test
    public void unknownCityCodeStoresNoWeatherAndTellsNoOne() {
        Context context = ZalveDorApp.getContext();
        // Stores a city whose code has no weather data, so the worker's fetch has nothing to
        // store.
        CurrentCityDbUtils.getInstance(context).addCityInfo(
                new CityInfo(101999999, "无名", "无名", "无名", "wuming", "wuming", "wuming", true));
        List<Integer> told = new ArrayList<>();
        // Records the what of every message sent to the main screen's handler, so the test can
        // show that no weather refresh was asked for.
        MainScreenUIHandler.getInstance().registerMainScreenHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                told.add(msg.what);
            }
        });

        // run() is called directly on the test thread, so the fetch and any write are done when it
        // returns. The idle then delivers whatever it posted.
        new WeatherWorker().run();
        shadowOf(Looper.getMainLooper()).idle();

        // No weather row for now means nothing was stored for the unknown code.
        assertNull(WeatherDbUtils.getInstance(context).getWeatherByDateTime(ClockDateTime.now()));
        assertFalse(told.contains(ZalveDorMainActivity.HANLDER_REFRESH_WEATHER));
    }

    @Test
    public void deviceLocationNearShanghaiStoresShanghaiAtMainScreenStart() throws Exception {
        Context context = ZalveDorApp.getContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The location is injected through ShadowLocationManager. The network provider is enabled
        // so the app can receive it, and setTime gives it a current timestamp.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.45);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        // Only the main screen is started. The located city is stored by work that the screen
        // starts, hence the wait on the city row.
        Robolectric.buildActivity(ZalveDorMainActivity.class).setup();
        waitFor(() -> CurrentCityDbUtils.getInstance(context).getCityInfo() != null);

        CityInfo city = CurrentCityDbUtils.getInstance(context).getCityInfo();
        assertEquals(101020100, city.getCityCode());
        assertEquals("上海", city.getCityName());
        // A located city is stored with isManualSelected false, unlike a city picked from the
        // list.
        assertFalse(city.isManualSelected());
    }

    private static ListView findList(SelectCityActivity select) {
        // The list is the second child of the layout root inside android.R.id.content. Reordering
        // the activity's layout breaks this lookup.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) select.findViewById(
                android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    private static void pick(ListView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared with a String name, so the adapter must return the city
            // name at each position.
            if (name.equals(list.getAdapter().getItem(i))) {
                // The view passed is null, so the activity's click handler must work from the
                // position alone.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }
}
