/*
 * Robolectric tests for changing the city from the home tab. openCities signs in, waits for the
 * home list, taps the city text and checks that Activity_City was started for a result. It then
 * starts that activity by hand and waits for its two cities. returnToMain passes the city screen's
 * result code and Intent to the main activity with receiveResult, because Robolectric does not
 * deliver results on its own. The tests then check the city text, the saved UserData values, the
 * server's user record and the home list.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.home.Activity_City;
import com.android.zlxfy.home.Fragment_Home;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

// Changing the city from the home tab through Activity_City
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    private Host host;
    private Activity main;
    private View home;
    private IntentForResult opened;
    private Activity city;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Signs in, waits for the home list and taps the city text; gives the city list once it shows. */
    private ListView openCities() throws Exception {
        main = MainPages.signInRenewed(host);
        home = MainPages.page(main, Fragment_Home.class).getView();
        // Waiting for the full first list before tapping makes later row counts reflect the
        // reload, not the first load.
        host.until(() -> MainPages.rows(home.findViewById(R.id.listView)).size() == 15);
        home.findViewById(R.id.textCity).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_City.class.getName(), opened.intent.getComponent().getClassName());
        city = host.start(opened.intent);
        ListView cities = city.findViewById(R.id.listView);
        // The server's data holds two cities, so a count of 2 means the response has arrived and
        // been bound.
        host.until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        return cities;
    }

    private void returnToMain() throws Exception {
        assertTrue(city.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        host.until(() -> true);
    }

    private JsonObject agent() {
        // The agent is the first user in the server's data; its CityID shows what the server
        // stored.
        return host.server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private String cityText() {
        return ((TextView) home.findViewById(R.id.textCity)).getText().toString();
    }

    @Test
    public void pickingShanghaiMovesTheAgentThereAndReloadsTheList() throws Exception {
        ListView cities = openCities();
        // Removing the title leaves the cities in server order, which is why position 1 is 上海.
        assertEquals("北京\n上海\n", Host.screen(city).replace("选择城市\n", ""));
        shadowOf(cities).performItemClick(1);
        returnToMain();
        host.until(() -> "上海".equals(cityText()));
        assertEquals("2", agent().get("CityID").getAsString());
        ListView list = home.findViewById(R.id.listView);
        host.until(() -> MainPages.rows(list).size() == 1);
        List<String> rows = MainPages.rows(list);
        assertEquals("出租 丰台区方庄两室一厅 出租 - 未读 - 2026-03-24 12:41", rows.get(0));
        // The choice must also be saved locally, not just shown and sent to the server.
        assertEquals("2", UserData.UserCityId(main));
        assertEquals("上海", UserData.UserCityName(main));
    }

    @Test
    public void theBackArrowFinishesWithNoResultAndTheCityStays() throws Exception {
        openCities();
        city.findViewById(R.id.leftImg).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(city).getResultCode());
        assertNull(shadowOf(city).getResultIntent());
        returnToMain();
        // The pause gives any stray request time to reach the server before the check that no
        // UpdateCity call was made.
        Thread.sleep(200);
        host.until(() -> true);
        assertEquals("北京", cityText());
        assertFalse(host.server.acts().contains("UpdateCity"));
        assertEquals("1", agent().get("CityID").getAsString());
    }

    @Test
    public void aCityTheServerRejectsShowsItsMsgAndKeepsTheCityAndList() throws Exception {
        ListView cities = openCities();
        // The second city is removed from the server after the list is showing, so the pick still
        // sends that city and the server refuses it.
        host.server.data().getAsJsonArray("cities").remove(1);
        shadowOf(cities).performItemClick(1);
        returnToMain();
        host.until(() -> "城市不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("北京", cityText());
        assertEquals("1", UserData.UserCityId(main));
        // Still 15 rows means the home list was not reloaded after the refused change.
        assertEquals(15, MainPages.rows(home.findViewById(R.id.listView)).size());
        assertEquals("1", agent().get("CityID").getAsString());
    }
}
