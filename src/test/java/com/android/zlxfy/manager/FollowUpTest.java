/*
 * Tests the follow-up records page (回访) of Activity_Fang_Info. openRecords opens a listing from
 * the manager's rent or resale list through Listings and taps the third tab, a
 * Fragment_FangDetail_HuiFang that loads its records with "FindSaleRecord". add sends text through
 * that page's DialogFragment_TextInter; the server receives it as "SaveSaleRecord" and appends it
 * to the "records" table. The info field holds the activity opened last, so page() and add work
 * only after openRecords. List counts are written as 1 + n because the list's first position is
 * not a record.
 */
package com.android.zlxfy.manager;

import static com.android.zlxfy.manager.Listings.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;
import com.android.zlxfy.utils.DialogFragment_TextInter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// A listing's follow-up records on Activity_Fang_Info's third page (回访)
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /**
     * A new Host and manager activity are made for each test, and the server is stopped after it.
     */
    private Host host;
    private Activity manager;
    private Activity info;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        manager = Listings.openManager(host);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Opens data row i of a list in Activity_Fang_Info, taps its 回访 tab and gives the records' list. */
    private ListView openRecords(String src, int row) throws Exception {
        // The resale list is reached by tapping text2 in the manager before a row is opened. text3
        // in the info activity is the third tab.
        if (src.equals("ershou")) {
            manager.findViewById(R.id.text2).performClick();
        }
        info = Listings.openListing(host, manager, src, row);
        info.findViewById(R.id.text3).performClick();
        return page().findViewById(R.id.listView);
    }

    private View page() {
        return fragment(info, Fragment_FangDetail_HuiFang.class, null).getView();
    }

    /** Taps the add icon, checks that the dialog is 添加回访 with no text, and sends the text; the reply is left to come. */
    private void add(String text) {
        page().findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment_TextInter) info.getFragmentManager().findFragmentByTag("dialog"))
                .getDialog().getWindow().getDecorView();
        assertEquals("添加回访", ((TextView) dialog.findViewById(R.id.titleName)).getText().toString());
        EditText edit = dialog.findViewById(R.id.editContent);
        assertEquals("", edit.getText().toString());
        edit.setText(text);
        dialog.findViewById(R.id.btnSend).performClick();
    }

    private JsonArray records() {
        return host.server.data().getAsJsonArray("records");
    }

    @Test
    public void theListingsRecordsAreListedAndAnAddedOneIsStoredAndShownFirst() throws Exception {
        ListView list = openRecords("chuzu", 0);
        // The seeded rent listing shows two records, the second string above the first. The
        // table's third seeded record is not in this list.
        host.until(() -> list.getCount() == 1 + 2);
        String shown = Host.screen(info);
        assertTrue(shown.contains("电话回访，租客下周看房。"));
        assertTrue(shown.indexOf("已带看，租客觉得价格偏高。") < shown.indexOf("电话回访，租客下周看房。"));
        assertFalse(shown.contains("房东同意租金降到3500。"));
        add("业主同意周末看房。");
        host.until(() -> list.getCount() == 1 + 3);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new record lands at index 3, after the three seeded ones. Its SID is the listing's
        // ID "1" and its Type is "1" for a rent listing; compare "101" and "2" for a resale
        // listing in the last test.
        JsonObject stored = records().get(3).getAsJsonObject();
        assertEquals("业主同意周末看房。", stored.get("Context").getAsString());
        assertEquals("1", stored.get("SID").getAsString());
        assertEquals("1", stored.get("Type").getAsString());
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the first data row, so the list that reloads after the save puts the new
        // record on top.
        TextView first = list.getChildAt(1).findViewById(R.id.name);
        assertEquals("业主同意周末看房。", first.getText().toString());
    }

    @Test
    public void anEmptyTextIsRefusedAndABlankOneThatTheServerRefusesIsNotReloaded() throws Exception {
        ListView list = openRecords("chuzu", 0);
        host.until(() -> list.getCount() == 1 + 2);
        // Empty text is refused in the app, so no "SaveSaleRecord" reaches the server. Text of two
        // spaces does go to the server, which refuses it with the same toast. Because the text
        // matches the last toast, the test waits on the toast count instead. The records stay at
        // 3, and "FindSaleRecord" is still sent only once, so a refused save does not reload the
        // list.
        add("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertFalse(host.server.acts().contains("SaveSaleRecord"));
        int toasts = ShadowToast.shownToastCount();
        add("  ");
        host.until(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.acts().contains("SaveSaleRecord"));
        assertEquals(3, records().size());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.server.acts().stream().filter("FindSaleRecord"::equals).count());
    }

    @Test
    public void aRecordWhoseSaveFailsAfterThePageIsLeftIsDropped() throws Exception {
        ListView list = openRecords("chuzu", 0);
        host.until(() -> list.getCount() == 1 + 2);
        // The server is stopped so the save will fail, and the fragment is left before the failure
        // arrives. The toast count does not change, so the failure is dropped silently.
        host.server.stop();
        int toasts = ShadowToast.shownToastCount();
        add("业主同意周末看房。");
        MainPages.leave(info, fragment(info, Fragment_FangDetail_HuiFang.class, null));
        Thread.sleep(300);
        host.until(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aResaleListingWithoutRecordsShowsNoDataUntilOneIsAdded() throws Exception {
        // The first resale listing has no records, so the noData view is shown. After one record
        // is added the list holds one row and noData is hidden.
        ListView list = openRecords("ershou", 0);
        host.until(() -> page().findViewById(R.id.noData).isShown());
        add("客户想压价到300万。");
        host.until(() -> list.getCount() == 1 + 1);
        assertFalse(page().findViewById(R.id.noData).isShown());
        assertTrue(Host.screen(info).contains("客户想压价到300万。"));
        JsonObject stored = records().get(3).getAsJsonObject();
        assertEquals("101", stored.get("SID").getAsString());
        assertEquals("2", stored.get("Type").getAsString());
    }
}
