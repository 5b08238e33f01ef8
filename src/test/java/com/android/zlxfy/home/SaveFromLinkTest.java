/*
 * Tests for saving a house record from a link's page. After Links.open has filled the pager,
 * tapping the detail fragment's textAct switches it to edit mode, shown by the label "保存". In that
 * mode, tapping a row opens a DialogFragment tagged "dialog"; its editContent and btnSend change
 * the row. A second tap on textAct sends the record, and the server appends it to one of its
 * tables. The tests cover the field mapping of each page type, the phone icon, empty input, failed
 * saves, and replies that arrive after the fragment is left.
 */
package com.android.zlxfy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Editing and saving a house record from a link
@RunWith(RobolectricTestRunner.class)
public class SaveFromLinkTest {

    /**
     * A new Host is made for each test, and its server is stopped after it.
     */
    private Host host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = MainPages.signInRenewed(host);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * textAct switches the detail page between viewing and edit mode, and its label shows the
     * current mode. Tapping it while in edit mode starts the save.
     */
    private static TextView act(Fragment detail) {
        return detail.getView().findViewById(R.id.textAct);
    }

    /** Taps row i and gives the editor it opened, or null. */
    private DialogFragment tapRow(Activity save, Fragment detail, int i) {
        // The idle runs the work the click posted, so the dialog is attached before it is looked
        // up. Outside edit mode no dialog is shown and the lookup gives null.
        shadowOf(Links.rows(detail)).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) save.getFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Works only in edit mode. Otherwise tapRow gives null and the next line throws a
     * NullPointerException. The final idle makes sure the row's new value is in the adapter before
     * the caller reads it.
     */
    private void edit(Activity save, Fragment detail, int i, String text) {
        DialogFragment editor = tapRow(save, detail, i);
        ((EditText) editor.getView().findViewById(R.id.editContent)).setText(text);
        editor.getView().findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves append to the table, so its last element is the record the test just caused. On an
     * empty table, get(-1) throws.
     */
    private JsonObject last(String table) {
        JsonArray rows = host.server.data().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    @Test
    public void anEditedRowIsSavedAsANewListingThePageClosesAndHomeKeepsItsCity() throws Exception {
        // Counting the rent table first lets the before + 1 check below prove that exactly one
        // record was added.
        int before = host.server.data().getAsJsonArray("chuzu").size();
        Intent sent = Links.tapHomeRow(host, main, 0);
        Activity save = Links.open(host, sent);
        Fragment detail = Links.page(save, 0);
        act(detail).performClick();
        assertEquals("保存", act(detail).getText().toString());
        // Row 5 is the address row.
        edit(save, detail, 5, "北京市朝阳区望京100号");
        assertEquals("地址 北京市朝阳区望京100号", Links.row(detail, 5));

        // The second tap saves. On success the page finishes with result code 0, which is
        // RESULT_CANCELED, and shows the toast "保存成功".
        act(detail).performClick();
        host.until(save::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(save).getResultCode());
        assertEquals(before + 1, host.server.data().getAsJsonArray("chuzu").size());
        JsonObject saved = last("chuzu");
        // The new record carries the signed-in user's ID "1" and the edited address. Its Title and
        // FlagName are the link's own, unchanged by the edit.
        assertEquals("1", saved.get("UserID").getAsString());
        assertEquals("北京市朝阳区望京100号", saved.get("Address").getAsString());
        assertEquals("出租 朝阳区望京两室一厅", saved.get("Title").getAsString());
        assertEquals("出租", saved.get("FlagName").getAsString());

        // Hands the page's result back to main as the reply to the intent home sent. The test
        // idles, sleeps and idles again so that any request home would start has time to arrive.
        // Then it checks that no "UpdateCity" was sent and the city is still "北京", with city ID
        // "1".
        shadowOf(main).receiveResult(sent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.server.acts().contains("UpdateCity"));
        TextView city = MainPages.page(main, Fragment_Home.class).getView().findViewById(R.id.textCity);
        assertEquals("北京", city.getText().toString());
        assertEquals("1", UserData.UserCityId(main));
    }

    @Test
    public void rowsOpenTheEditorOnlyInEditModeAndEmptyTextIsRefused() throws Exception {
        Activity save = Links.open(host, Links.linkIntent(host, "1"));
        Fragment detail = Links.page(save, 0);
        // Before textAct is tapped, tapping a row opens nothing.
        assertNull(tapRow(save, detail, 1));

        act(detail).performClick();
        DialogFragment editor = tapRow(save, detail, 1);
        // The editor's title is the row's title, and its text starts as the row's current value.
        assertEquals("发布人", ((TextView) editor.getView().findViewById(R.id.titleName)).getText().toString());
        EditText text = editor.getView().findViewById(R.id.editContent);
        assertEquals("王先生", text.getText().toString());
        // Sending empty text shows the toast "内容不能为空", leaves the row unchanged and still closes
        // the dialog.
        text.setText("");
        editor.getView().findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("发布人 王先生", Links.row(detail, 1));
        assertNull(save.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void thePhoneIconDialsTheRowsNumberOrSaysThereIsNone() throws Exception {
        Activity save = Links.open(host, Links.linkIntent(host, "1"));
        Fragment detail = Links.page(save, 0);
        act(detail).performClick();
        // The phone icon dials the phone row's current value, so the number just edited is what
        // appears in the tel: URI of the ACTION_DIAL intent.
        edit(save, detail, 2, "13900000000");
        detail.getView().findViewById(R.id.img).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        // Removes Mobile from the seed house of link 21 in the server's data. The page opened
        // after this has no number, so it shows a toast and starts no activity.
        for (JsonElement link : host.server.data().getAsJsonArray("links")) {
            if (link.getAsJsonObject().get("ID").getAsString().equals("21")) {
                link.getAsJsonObject().getAsJsonObject("House").remove("Mobile");
            }
        }
        save = Links.open(host, Links.linkIntent(host, "21"));
        Links.page(save, 0).getView().findViewById(R.id.img).performClick();
        assertEquals("暂无电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theErShouPageSavesASaleListing() throws Exception {
        // Link 18 opens a resale page. The edit of row 5 ends up in DanJia, while ShouJia, Address
        // and NianDai keep their seed values. The record goes to the "ershou" table through
        // "SaveErShouFang".
        Activity save = Links.open(host, Links.linkIntent(host, "18"));
        Fragment detail = Links.page(save, 0);
        act(detail).performClick();
        edit(save, detail, 5, "60000");
        act(detail).performClick();
        host.until(save::isFinishing);
        assertTrue(host.server.acts().contains("SaveErShouFang"));
        JsonObject saved = last("ershou");
        assertEquals("60000", saved.get("DanJia").getAsString());
        assertEquals("300", saved.get("ShouJia").getAsString());
        assertEquals("北京市朝阳区望京1号", saved.get("Address").getAsString());
        assertEquals("2005", saved.get("NianDai").getAsString());
        assertEquals("二手房", saved.get("FlagName").getAsString());
        assertEquals(0, shadowOf(save).getResultCode());
    }

    @Test
    public void theQiuZuAndQiuGouPagesSaveEachRowUnderItsOwnFieldAlsoAfterThePagerBuildsThemAgain() throws Exception {
        // Maps each row title to the record field that must hold its value. Both 租金 and 售价 map to
        // ZuJin, because both pages save into the "chuzu" table, as last("chuzu") below shows.
        // Map.of takes at most ten pairs, and all ten are used here.
        Map<String, String> field = Map.of("房源", "Title", "发布人", "RealName", "电话", "Mobile",
                "地址", "Address", "户型", "HuXing", "租金", "ZuJin", "售价", "ZuJin",
                "朝向", "ChaoXiang", "楼层", "LouCeng", "说明", "Context");
        for (String id : new String[] {"21", "22"}) {
            Activity save = Links.open(host, Links.linkIntent(host, id));
            Fragment detail = Links.page(save, 0);
            act(detail).performClick();
            // Rebuilds the fragment's view the way the pager does. The tap that follows must still
            // save, so edit mode and the rows have to survive the rebuild.
            MainPages.recreateView(save, detail);
            act(detail).performClick();
            host.until(save::isFinishing);
            JsonObject saved = last("chuzu");
            int n = Links.rows(detail).getAdapter().getCount();
            for (int i = 0; i < n; i++) {
                // Splitting with a limit of 2 keeps any spaces inside the value. The assertion
                // message names the link ID and the row title.
                String[] row = Links.row(detail, i).split(" ", 2);
                assertEquals(id + " " + row[0], row[1], saved.get(field.get(row[0])).getAsString());
            }
        }
    }

    @Test
    public void aSaveWhoseReplyComesAfterThePageIsLeftIsDropped() throws Exception {
        Activity save = Links.open(host, Links.linkIntent(host, "1"));
        Fragment detail = Links.page(save, 0);
        act(detail).performClick();
        act(detail).performClick();
        // Leaves the fragment after the save starts but before its reply is handled. The server
        // does record "SaveChuZuFang", yet the page does not finish, so the late reply was
        // dropped.
        MainPages.leave(save, detail);
        Thread.sleep(300);
        host.until(() -> true);
        assertTrue(host.server.acts().contains("SaveChuZuFang"));
        assertFalse(save.isFinishing());
    }

    @Test
    public void aSaveThatFailsKeepsThePageOpenForAnotherTry() throws Exception {
        Activity save = Links.open(host, Links.linkIntent(host, "1"));
        Fragment detail = Links.page(save, 0);
        act(detail).performClick();
        // The server is stopped only after entering edit mode, so the save is the only request
        // that fails. The page stays open, still labelled "保存", so it can be tried again.
        host.server.stop();
        act(detail).performClick();
        host.until(() -> main.getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(save.isFinishing());
        assertEquals("保存", act(detail).getText().toString());
    }
}
