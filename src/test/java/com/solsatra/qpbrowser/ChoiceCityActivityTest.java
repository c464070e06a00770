/*
 * Drives the city picker under Robolectric in three ways: choosing a hot city from the home header
 * and handing the result back to the browser, typing into the search box to list the server's
 * matching cities, and tapping the locate row first with location permission granted and then with
 * the location service off. Each test builds its screens itself, and the start gate is marked
 * passed before each one. The choice is read back from PreferenceStore and from the picker's
 * result intent.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.solsatra.qpbrowser.webViewVideo.storage.ConfigurationHelper;
import com.tormetra.publiccode.StubServerTest;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChoiceCityActivityTest extends StubServerTest {

    /**
     * The application Robolectric makes for this test; preferences, permissions and the location
     * service are all read and set through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Marks the start gate passed, as setUpAsSplash does once the splash's work is done,
        // because no splash runs in these tests.
        AppConstants.appInitialized = true;
    }

    /**
     * Opens the picker on its own with an explicit intent; setup() takes it through create, start
     * and resume.
     */
    private ChoiceCityActivity open() {
        return Robolectric.buildActivity(ChoiceCityActivity.class, new Intent(app, ChoiceCityActivity.class)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenHotCityReturnsToTheHomeHeader() throws Exception {
        // the record databases as the splash inits them, new for this test
        DatabaseManager.getInstance().close();
        // Put a new RecordDbHelper into the manager's private helper after close(), so this test's
        // browser opens a fresh record database rather than the closed one.
        Field helper = DatabaseManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(DatabaseManager.getInstance(), new RecordDbHelper(app));
        VideoDbManager.init(new ConfigurationHelper(app));
        ConfigPrefs.setNewsIsShowConfig(app, "1"); // the server's settings show the weather strip
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();

        browser.findViewById(R.id.city_text).performClick();
        Intent asked = shadowOf(browser).getNextStartedActivity();
        ChoiceCityActivity city = Robolectric.buildActivity(ChoiceCityActivity.class, asked).setup().get();
        GridView hot = city.findViewById(R.id.gratview_hot_city);
        // The hot-city grid holds 16 cities; the tap at position 1 is expected to pick 上海 and to
        // finish the picker at once.
        assertEquals(16, hot.getCount());
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertTrue(city.isFinishing());
        assertEquals("上海", PreferenceStore.getCurrentChoiceCity(app));

        // Hands the picker's result code and intent to the browser under the intent that started
        // it, the way Android delivers a result.
        shadowOf(browser).receiveResult(asked, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // Polls, because the header text may change only after the result has been handled.
        waitFor(() -> text(browser, R.id.city_text).equals("上海"));
        // the weather kept for the home is the server's answer for the chosen city
        assertTrue(PreferenceStore.getStringOrEmpty(app, "weather_json").contains("\"currentCity\":\"上海\""));
        assertTrue(browser.findViewById(R.id.city_text).isShown());
    }

    @Test
    public void searchAsYouTypeListsTheServersCities() throws Exception {
        ChoiceCityActivity city = open();
        EditText search = city.findViewById(R.id.search_input);
        search.performClick();
        // A query with no matching city on the server shows the empty layout; the next query hides
        // it again.
        search.setText("没有");
        waitFor(() -> city.findViewById(R.id.resultLayoutEmpty).getVisibility() == View.VISIBLE);
        search.setText("北京");
        ListView results = city.findViewById(R.id.resultSearchList);
        // Waits for the two results for 北京; item 1 has the form "district,city".
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        assertEquals(View.GONE, city.findViewById(R.id.resultLayoutEmpty).getVisibility());
        assertEquals("海淀区,北京", results.getAdapter().getItem(1));

        // Tapping item 1 returns the city and the district as separate extras, while the stored
        // choice keeps the joined "海淀区,北京".
        results.performItemClick(null, 1, 1);
        Intent chosen = shadowOf(city).getResultIntent();
        assertEquals("北京", chosen.getStringExtra("city"));
        assertEquals("海淀区", chosen.getStringExtra("district"));
        assertEquals("海淀区,北京", PreferenceStore.getCurrentChoiceCity(app));
    }

    @Test
    public void locatingFindsNoLocationAndAsksForTheLocationService() {
        ChoiceCityActivity city = open();
        // With no location permission, the locate row asks the user to grant it.
        assertEquals("自动精准定位，点击去开启定位权限", text(city, R.id.location_city_name));

        shadowOf(app).grantPermissions(Permissions.LOCATION_PERMISSIONS);
        city.findViewById(R.id.relativeLayoutLocate).performClick();
        // Runs the work the tap posted; with permission granted but no location fix, the row shows
        // the failure text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.location_failure), text(city, R.id.location_city_name));

        // the service off: the open-file dialog's type 4 tip leads to the location settings
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // With the location service off, a second tap shows the tip dialog instead, and its
        // confirm button opens the system location settings.
        city.findViewById(R.id.relativeLayoutLocate).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("请打开定位服务", ((TextView) tip.findViewById(R.id.loc_service_tv)).getText().toString());
        tip.findViewById(R.id.loc_service_sure).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(city).getNextStartedActivity().getAction());
    }
}
