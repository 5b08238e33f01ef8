/*
 * Opens the second tab of Activity_Main through its radio button and checks Fragment_Manager's
 * list against the server data: the resale rows for the agent's city, the no-data view when the
 * city has none, and a failed pull-to-refresh. openSecondTab gives the page's view only once its
 * list has an adapter, so the first reply has been applied before any test reads rows.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.android.zlxfy.manager.Fragment_Manager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The second tab, Fragment_Manager: the agent's resale (flag 2) links in their city
@RunWith(RobolectricTestRunner.class)
public class ManagerTabTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Signs in, taps the second tab and gives its page once its first reply has come. */
    private View openSecondTab() throws Exception {
        Activity main = MainPages.signIn(host);
        main.findViewById(R.id.radio_button2).performClick();
        // The radio button must move the pager to index 1; the test then reads the fragment shown
        // there.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        View page = MainPages.page(main, Fragment_Manager.class).getView();
        ListView list = page.findViewById(R.id.listView);
        host.until(() -> list.getAdapter() != null);
        return page;
    }

    @Test
    public void theSecondTabListsTheAgentsResaleLinksInTheirCity() throws Exception {
        View page = openSecondTab();
        assertEquals(Arrays.asList(
                "出售 朝阳区望京两室一厅 二手房 - 已读 - 2026-03-19 17:06",
                "出售 海淀区中关村一室一厅 二手房 - 未读 - 2026-03-20 18:13",
                "出售 东城区和平里三室两厅 二手房 - 未读 - 2026-03-21 09:20"),
                MainPages.rows(page.findViewById(R.id.listView)));
        // With rows present the no-data view must be gone.
        assertEquals(View.GONE, page.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void aPullToRefreshThatFailsShowsTheNetworkToastAndStopsTheSpinner() throws Exception {
        View page = openSecondTab();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeLayout);
        host.server.stop();
        // setRefreshing does not call the listener, so the spinner is turned on and the listener,
        // read from the private mListener field, is called by hand, as a real pull does both.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        host.until(() -> page.getContext().getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        // The failure path itself must turn the spinner off.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void anAgentWithNoResaleLinksInTheirCitySeesNoData() throws Exception {
        // Moving the agent to another city on the server before sign-in leaves no matching resale
        // link, so the list is empty and noData is shown.
        host.server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("CityID", "2");
        View page = openSecondTab();
        assertTrue(MainPages.rows(page.findViewById(R.id.listView)).isEmpty());
        assertTrue(page.findViewById(R.id.noData).isShown());
    }
}
