/*
 * Robolectric tests for Activity_Fang_Save, the page a link opens from home. Before each test a
 * new Host is made and signed in through MainPages.signInRenewed, and its server is stopped
 * afterwards. A test reaches the page in one of two ways: by tapping a home row with
 * Links.tapHomeRow, or by building the intent from the server's seed links with Links.linkIntent.
 * It then fakes a WebView navigation with Links.navigate, which makes the page fetch the house and
 * fill its ViewPager with a detail fragment and a photo fragment. Assertions read those fragments
 * through Links.page and Links.row, and they count the server's "LinkToHouse" requests.
 */
package com.android.zlxfy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;
import com.android.zlxfy.manager.Fragment_FangDetail_ChuZu;
import com.android.zlxfy.manager.Fragment_FangDetail_ErShou;
import com.android.zlxfy.manager.Fragment_FangDetail_Photo;
import com.android.zlxfy.manager.Fragment_FangDetail_QiuGou;
import com.android.zlxfy.manager.Fragment_FangDetail_QiuZu;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// A link's page, Activity_Fang_Save
@RunWith(RobolectricTestRunner.class)
public class FangSaveTest {

    /**
     * A new Host is made for each test in setUp, and its server is stopped in tearDown, so no test
     * shares a server with another.
     */
    private Host host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The signed-in main activity. The home row tap and the R.string lookups for toast text
        // both go through it.
        main = MainPages.signInRenewed(host);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Counts the requests named "LinkToHouse" that the server has recorded. Collections.frequency
     * counts repeats, so a second fetch after the first navigation would give 2.
     */
    private int linkToHouseSent() {
        return Collections.frequency(host.server.acts(), "LinkToHouse");
    }

    /**
     * Reads the title bar text, which the page picks from the link's flag. In the first test, flag
     * "1" gives "出租".
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleName)).getText().toString();
    }

    @Test
    public void aHomeRowAsksForItsHouseOnTheFirstNavigationOnlyAndShowsItsDetailAndPhotos() throws Exception {
        // Row 0 means the first data row. tapHomeRow waits until the list has more than i + 1
        // items and clicks position i + 1, passing over the list's first position.
        Intent sent = Links.tapHomeRow(host, main, 0);
        assertEquals("1", sent.getStringExtra("id"));
        assertEquals("1", sent.getStringExtra("flag"));
        // Starting the page only loads the link's url into the WebView. The zero count below shows
        // that no house request goes out before a navigation.
        Activity save = host.start(sent);
        assertEquals("出租", title(save));
        assertEquals(sent.getStringExtra("url"), shadowOf((WebView) save.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(0, linkToHouseSent());

        // The first navigation, to the url plus "?page=2", starts the house fetch. The pager gets
        // its adapter only after the reply is handled, so the test waits instead of asserting at
        // once.
        Links.navigate(save, sent.getStringExtra("url") + "?page=2");
        ViewPager pager = save.findViewById(R.id.viewPager);
        host.until(() -> pager.getAdapter() != null);
        Fragment detail = Links.page(save, 0);
        assertTrue(detail instanceof Fragment_FangDetail_ChuZu);
        // Row indexes are positions in the rent detail list: 1 is the publisher, 2 the phone, 5
        // the address and 15 the description.
        assertEquals("发布人 王先生", Links.row(detail, 1));
        assertEquals("电话 13910001000", Links.row(detail, 2));
        assertEquals("地址 北京市朝阳区望京1号", Links.row(detail, 5));
        assertEquals("说明 交通便利，近地铁，随时看房。", Links.row(detail, 15));
        assertTrue(Host.screen(save).contains("王先生"));
        Fragment photos = Links.page(save, 1);
        assertTrue(photos instanceof Fragment_FangDetail_Photo);
        // The photo grid's items are the house's image urls. The second one ends in
        // "/files/house2.png", which is the path the server serves.
        ListAdapter cells = ((GridView) photos.getView().findViewById(R.id.gridView)).getAdapter();
        assertEquals(2, cells.getCount());
        assertTrue(((String) cells.getItem(1)).endsWith("/files/house2.png"));
        assertFalse(photos.getView().findViewById(R.id.noData).isShown());

        // A second navigation must not fetch again. The sleep gives any background request time to
        // reach the server, and the idle runs any reply it posted. After that the count is still 1
        // and the pager still has 2 pages.
        Links.navigate(save, sent.getStringExtra("url") + "?page=3");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, linkToHouseSent());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void eachFlagShowsItsWordItsDetailPageAndItsPhotosOrNoData() throws Exception {
        // Each case holds a seed link ID, the expected title, the expected detail row text and the
        // expected photo count, where "0" means the no-data view. The pages and rows arrays run in
        // parallel with the cases; for example, case 1 (ID "21") expects Fragment_FangDetail_QiuZu
        // and reads its row 3.
        String[][] cases = {
                {"18", "二手房", "售价 300", "2"},
                {"21", "求租", "地址 北京市通州区梨园18号", "0"},
                {"22", "求购", "售价 360", "0"}};
        Class<?>[] pages = {Fragment_FangDetail_ErShou.class, Fragment_FangDetail_QiuZu.class, Fragment_FangDetail_QiuGou.class};
        // The row index differs by page type because each detail page lays out its rows in its own
        // order.
        int[] rows = {4, 3, 4};
        for (int i = 0; i < cases.length; i++) {
            Activity save = Links.open(host, Links.linkIntent(host, cases[i][0]));
            assertEquals(cases[i][1], title(save));
            Fragment detail = Links.page(save, 0);
            assertEquals(pages[i], detail.getClass());
            assertEquals(cases[i][2], Links.row(detail, rows[i]));
            View photos = Links.page(save, 1).getView();
            // With no photos, the noData view is shown and the grid has no adapter at all, rather
            // than an empty one.
            if (cases[i][3].equals("0")) {
                assertTrue(photos.findViewById(R.id.noData).isShown());
                assertNull(((GridView) photos.findViewById(R.id.gridView)).getAdapter());
            } else {
                assertEquals(2, ((GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());
            }
        }
    }

    @Test
    public void theWebButtonOpensTheLinkWithThePagesTitle() throws Exception {
        Intent sent = Links.linkIntent(host, "18");
        Activity save = Links.open(host, sent);
        // rightText in the title bar is the page's web button.
        save.findViewById(R.id.rightText).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_FangYuan_Web.class.getName(), web.getComponent().getClassName());
        assertEquals("二手房", web.getStringExtra("title"));
        assertEquals(sent.getStringExtra("url"), web.getStringExtra("url"));
        // Starting the captured intent for real checks that Activity_FangYuan_Web shows the passed
        // title and loads the passed url.
        Activity shown = host.start(web);
        assertTrue(Host.screen(shown).contains("二手房"));
        assertEquals(sent.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aLinkTheServerRefusesShowsItsMsgAndALostNetworkItsToastWithNoPages() throws Exception {
        // Link 1's url and flag are kept but the id is set to "99". The server knows no such
        // house, so it refuses the request, and the page shows the server's message "链接不存在" as a
        // toast.
        Intent unknown = Links.linkIntent(host, "1").putExtra("id", "99");
        Activity save = host.start(unknown);
        Links.navigate(save, unknown.getStringExtra("url"));
        host.until(() -> "链接不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ViewPager) save.findViewById(R.id.viewPager)).getAdapter());

        // With the server stopped the request fails outright, and the page shows
        // R.string.internet_less instead. In both cases the pager never gets an adapter.
        host.server.stop();
        Intent known = Links.linkIntent(host, "1");
        save = host.start(known);
        Links.navigate(save, known.getStringExtra("url"));
        host.until(() -> main.getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ViewPager) save.findViewById(R.id.viewPager)).getAdapter());
        // Pressing back on a page that saved nothing leaves its result code at RESULT_CANCELED.
        save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
    }
}
