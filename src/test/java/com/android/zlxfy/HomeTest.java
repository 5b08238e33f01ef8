/*
 * Drives Fragment_Home inside a running Activity_Main under Robolectric, with a fresh Host for
 * each test and its server stopped after each one. Most tests go through openHome, which signs in
 * with a renewed membership and waits for the first fifteen rows. scrollToBottom then brings the
 * list to its last row so the list's own scroll listener asks for the next page. Rows are read
 * back as drawn text through MainPages.rows, and server calls are counted from host.server.acts()
 * to prove when a request was or was not sent. The read-on-return tests span two activities: the
 * row tap's intent is started by hand, its result is passed back to main, and both the screen and
 * the server's stored link are checked.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.home.Activity_Fang_Save;
import com.android.zlxfy.home.Fragment_Home;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

// The home tab, Fragment_Home: the rent links, load-more, a link read on return, the city picker refused to an expired account
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Remade in setUp for every test; main and list are set only by openHome or by a test that
     * signs in itself, so helpers that read list need openHome first.
     */
    private Host host;
    private Activity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * signInRenewed is used because plain signIn leaves the expired membership that the
     * city-picker test shows refusing access; waiting for fifteen rows also proves the first
     * page's reply was applied.
     */
    private void openHome() throws Exception {
        main = MainPages.signInRenewed(host);
        list = MainPages.page(main, Fragment_Home.class).getView().findViewById(R.id.listView);
        host.until(() -> MainPages.rows(list).size() == 15);
    }

    /** What the user does to reach the list's end: the list lays out at its last row and tells its scroll listener. */
    private void scrollToBottom() throws Exception {
        // The adapter position of the last link row: getCount includes headers and footers, so
        // with fifteen rows and one footer the count is seventeen only if there is also one
        // header, and last is then fifteen.
        int last = list.getCount() - 1 - list.getFooterViewsCount();
        list.setSelection(last);
        // setSelection only asks for a layout; waiting until the last row is visible lets the
        // scroll listener see the bottom before the caller checks for a load.
        host.until(() -> list.getLastVisiblePosition() >= last);
    }

    /**
     * Turns a link row index into a child index: the +1 skips the header at position 0 and
     * subtracting the first visible position maps it to the laid-out children, so the row must be
     * on screen.
     */
    private String shownReadMark(int row) {
        return ((TextView) list.getChildAt(row + 1 - list.getFirstVisiblePosition()).findViewById(R.id.text2)).getText().toString();
    }

    /**
     * Counts the FindUserLink calls the server has logged; tests compare it before and after a
     * scroll to prove no request went out.
     */
    private int linkLoads() {
        return Collections.frequency(host.server.acts(), "FindUserLink");
    }

    @Test
    public void listsTheAgentsRentLinksInTheirCityAndLoadsTheSecondPageAtTheBottom() throws Exception {
        openHome();
        List<String> rows = MainPages.rows(list);
        // Each row joins title, kind, read mark and time as MainPages.rows builds it; rows 0, 2
        // and 14 sample both marks across the first page.
        assertEquals("出租 朝阳区望京两室一厅 出租 - 未读 - 2026-03-02 10:07", rows.get(0));
        assertEquals("出租 东城区和平里三室两厅 出租 - 已读 - 2026-03-04 12:21", rows.get(2));
        assertEquals("出租 东城区和平里三室两厅 出租 - 已读 - 2026-03-16 14:45", rows.get(14));
        scrollToBottom();
        host.until(() -> MainPages.rows(list).size() == 17);
        rows = MainPages.rows(list);
        assertEquals("出租 西城区德胜门两室两厅 出租 - 未读 - 2026-03-17 15:52", rows.get(15));
        assertEquals("出租 丰台区方庄两室一厅 出租 - 未读 - 2026-03-18 16:59", rows.get(16));
        // Every row on both pages must be a rent row, and no row may carry the time checked here.
        assertTrue(rows.stream().allMatch(r -> r.contains(" 出租 - ") && !r.contains("2026-03-24")));

        // The short second page was the last: at the bottom again the footer says so and nothing is sent.
        int loads = linkLoads();
        scrollToBottom();
        // The sleep gives any request the second scroll might have started time to reach the
        // server; host.until with a condition already true then lets queued main-thread work run
        // before the footer and count are read.
        Thread.sleep(200);
        host.until(() -> true);
        assertEquals("已经没有更多了", ((TextView) list.findViewById(R.id.load_more_tv)).getText().toString());
        assertEquals(loads, linkLoads());
        assertEquals(17, MainPages.rows(list).size());
    }

    @Test
    public void aLinkReadOnItsPageShowsReadOnReturn() throws Exception {
        openHome();
        // Position 1 is the first link row, position 0 being the header; the page is started for a
        // result, so its intent is taken from the shadow and started by hand.
        shadowOf(list).performItemClick(1);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_Fang_Save.class.getName(), opened.intent.getComponent().getClassName());
        // The id extra is the first link's ID in the server data.
        assertEquals("1", opened.intent.getStringExtra("id"));
        Activity save = host.start(opened.intent);
        assertTrue(Host.screen(save).contains("出租"));

        // The link's page moves on, as the stand-in's page would when followed; the app reads the house from it.
        WebView web = save.findViewById(R.id.webview);
        // Calling the WebView client directly with the page's own url runs the app's handling of a
        // navigation, where the house record is read; the wait below checks that record reached
        // the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, opened.intent.getStringExtra("url"));
        host.until(() -> Host.screen(save).contains("王先生"));
        // Back after the record loaded finishes the page with result code 1, the code that marks
        // the row read.
        save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(save.isFinishing());
        assertEquals(1, shadowOf(save).getResultCode());
        // Robolectric does not hand a result back to the caller by itself, so it is passed to main
        // with the intent that started the page.
        shadowOf(main).receiveResult(opened.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        // Only the tapped row changes while its neighbour stays unread, and the server's stored
        // link carries the same mark.
        host.until(() -> "已读".equals(shownReadMark(0)));
        assertEquals("未读", shownReadMark(1));
        JsonObject link = host.server.data().getAsJsonArray("links").get(0).getAsJsonObject();
        assertEquals("已读", link.get("HasRead").getAsString());
    }

    @Test
    public void backingOutBeforeTheRecordLoadedLeavesTheRowUnread() throws Exception {
        openHome();
        shadowOf(list).performItemClick(1);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity save = host.start(opened.intent);
        save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(save.isFinishing());
        // Backing out before the record loaded gives RESULT_CANCELED, and no LinkToHouse call is
        // ever made.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
        shadowOf(main).receiveResult(opened.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        host.until(() -> true);
        assertEquals("未读", shownReadMark(0));
        assertFalse(host.server.acts().contains("LinkToHouse"));
    }

    @Test
    public void theSeedAgentsExpiredMembershipGetsTheToastInsteadOfTheCityPicker() throws Exception {
        // Plain signIn keeps the expired membership from the seed data.
        main = MainPages.signIn(host);
        MainPages.page(main, Fragment_Home.class).getView().findViewById(R.id.textCity).performClick();
        assertEquals("账号已过期, 请充值", ShadowToast.getTextOfLatestToast());
        // No started activity at all proves the picker never opened, not only that the toast came.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadMoreShowsTheNetworkToastKeepsTheRowsAndLetsTheNextOneGoEvenAfterMainIsLeft() throws Exception {
        openHome();
        // Stopping the server after the first page makes every later load-more fail.
        host.server.stop();
        scrollToBottom();
        host.until(() -> main.getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, MainPages.rows(list).size());

        int toasts = ShadowToast.shownToastCount();
        // Scrolling back to the top and down again is a second trigger; it must raise exactly one
        // more toast, so a failure does not block later loads.
        list.setSelection(0);
        host.until(() -> list.getFirstVisiblePosition() <= 1);
        scrollToBottom();
        host.until(() -> ShadowToast.shownToastCount() == toasts + 1);

        // The list's call at the bottom, and then Main's pages are left before its reply comes.
        Fragment_Home home = MainPages.page(main, Fragment_Home.class);
        // onLoadMore is called directly and the fragment removed before the reply, so the late
        // failure must show no toast for a page no longer on screen.
        home.onLoadMore();
        MainPages.leave(main, home);
        Thread.sleep(300);
        host.until(() -> true);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
