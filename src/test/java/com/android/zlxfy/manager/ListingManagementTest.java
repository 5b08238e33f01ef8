/*
 * Tests Activity_Manager's two lists of the agent's own listings: rent ("chuzu") and resale
 * ("ershou"). text2 shows the resale list and text1 the rent list, and each is a
 * Fragment_Manager_Fragment. A long press enters select mode, which shows the layoutDelete bar and
 * a check on each row. Row taps then toggle checks, and the bar can select all, cancel, or delete
 * the checked rows through "RemoveChuZuFangByIDs" or "RemoveErShouFangByIDs". Outside select mode
 * a row tap opens Activity_Fang_Info, where rows are edited through DialogFragment_TextInter and
 * saved back into the same listing.
 */
package com.android.zlxfy.manager;

import static com.android.zlxfy.manager.Listings.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;
import com.android.zlxfy.utils.DialogFragment_TextInter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The agent's own rent and resale listings in 房源管理 (Activity_Manager)
@RunWith(RobolectricTestRunner.class)
public class ListingManagementTest {

    /**
     * checks() tells the two states apart by the framework resource each check's drawable was made
     * from.
     */
    private static final int ON = android.R.drawable.checkbox_on_background;
    private static final int OFF = android.R.drawable.checkbox_off_background;

    /**
     * A new Host and manager activity are made for each test, and the server is stopped after it.
     */
    private Host host;
    private Activity manager;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        manager = Listings.openManager(host);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private ListView list(String src) {
        return Listings.list(manager, src);
    }

    /**
     * Looks up a view inside the Fragment_Manager_Fragment that Listings.fragment returns for src.
     */
    private View page(String src, int id) {
        return fragment(manager, Fragment_Manager_Fragment.class, src).getView().findViewById(id);
    }

    /** The select bar's 取消 (text1), 全选 (text2) or 删除 (text3); the rows reuse those ids. */
    private View bar(String src, int id) {
        // The search starts from layoutDelete because the rows reuse these ids, and a search from
        // the page root could find a row's view first.
        return page(src, R.id.layoutDelete).findViewById(id);
    }

    private void longPress(String src, int row) {
        ListView list = list(src);
        // Calls the long-click listener directly with position and id row + 1, passing over the
        // list's first position. It assumes that row is laid out as a child.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row + 1), row + 1, row + 1);
    }

    /** What the check of each shown data row shows: x (checkbox_on), o (checkbox_off) or - (hidden). */
    private String checks(String src) {
        // The idle applies pending redraws first. The loop starts at child 1 so it reads data rows
        // only, and a hidden check counts as 0, giving "-". For example, long-pressing row 0 of
        // three rows gives "xoo".
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(src);
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < list.getChildCount(); i++) {
            ImageView check = list.getChildAt(i).findViewById(R.id.imgCheck);
            int shown = check.getVisibility() == View.VISIBLE ? shadowOf(check.getDrawable()).getCreatedFromResId() : 0;
            out.append(shown == ON ? "x" : shown == OFF ? "o" : "-");
        }
        return out.toString();
    }

    /** Taps row i of a detail page and gives the edit field of the DialogFragment_TextInter it shows. */
    private EditText tapRow(Activity info, View detail, int row) {
        shadowOf((ListView) detail.findViewById(R.id.listView)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment_TextInter dialog =
                (DialogFragment_TextInter) info.getFragmentManager().findFragmentByTag("dialog");
        // Gives null when no dialog appeared, as happens outside edit mode.
        return dialog == null ? null : dialog.getDialog().findViewById(R.id.editContent);
    }

    private static void send(EditText edit, String text) {
        edit.setText(text);
        // btnSend sits in the same dialog as the field, so it is found from the field's root view.
        edit.getRootView().findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear search of the table by ID; it gives null when no listing matches.
     */
    private JsonObject listing(String table, String id) {
        for (JsonElement r : held(table)) {
            if (r.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray held(String table) {
        return host.server.data().getAsJsonArray(table);
    }

    @Test
    public void bothListsShowTheOwnListingsAndLongPressedCheckedRowsAreDeleted() throws Exception {
        String shown = Host.screen(manager);
        assertTrue(shown.contains("出租 东城区和平里三室两厅"));
        assertTrue(shown.contains("出租 丰台区方庄两室一厅"));
        manager.findViewById(R.id.text2).performClick();
        assertTrue(Host.screen(manager).contains("出售 东城区和平里三室两厅"));
        manager.findViewById(R.id.text1).performClick();

        // Long-pressing row 0 checks it. Taps at positions 2, 3 and 2 turn row 1 on and then off
        // again and turn row 2 on, giving "xox". Delete then removes rows 0 and 2, so the server
        // keeps only ID "2", and the list reloads to 1 + 1 items.
        longPress("chuzu", 0);
        assertEquals(View.VISIBLE, page("chuzu", R.id.layoutDelete).getVisibility());
        assertEquals("xoo", checks("chuzu"));
        shadowOf(list("chuzu")).performItemClick(2);
        shadowOf(list("chuzu")).performItemClick(3);
        shadowOf(list("chuzu")).performItemClick(2);
        assertEquals("xox", checks("chuzu"));
        bar("chuzu", R.id.text3).performClick();
        host.until(() -> list("chuzu").getCount() == 1 + 1);
        assertTrue(host.server.acts().contains("RemoveChuZuFangByIDs"));
        assertEquals(1, held("chuzu").size());
        assertEquals("2", held("chuzu").get(0).getAsJsonObject().get("ID").getAsString());
        shown = Host.screen(manager);
        assertFalse(shown.contains("出租 东城区和平里三室两厅"));
        assertTrue(shown.contains("出租 西城区德胜门两室两厅"));
    }

    @Test
    public void selectAllTogglesEveryRowAnEmptyDeleteSendsNothingAndCancelLeavesSelectMode() throws Exception {
        // Select all changes the bar's label to "全不选" and checks every row; a second tap clears
        // them. Delete with nothing checked shows the toast "请至少选择一个删除项", sends nothing and keeps
        // all 3 rows.
        longPress("chuzu", 1);
        bar("chuzu", R.id.text2).performClick();
        assertEquals("全不选", ((TextView) bar("chuzu", R.id.text2)).getText().toString());
        assertEquals("xxx", checks("chuzu"));
        bar("chuzu", R.id.text2).performClick();
        assertEquals("ooo", checks("chuzu"));
        bar("chuzu", R.id.text3).performClick();
        assertEquals("请至少选择一个删除项", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertFalse(host.server.acts().contains("RemoveChuZuFangByIDs"));
        assertEquals(3, held("chuzu").size());

        // Cancel hides the bar and the checks. A row tap then opens Activity_Fang_Info: position 2
        // is data row 1, which gives id "2" and type "1" for a rent listing.
        bar("chuzu", R.id.text1).performClick();
        assertEquals(View.GONE, page("chuzu", R.id.layoutDelete).getVisibility());
        assertEquals("---", checks("chuzu"));
        shadowOf(list("chuzu")).performItemClick(2);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Fang_Info.class.getName(), opened.getComponent().getClassName());
        assertEquals("chuzu", opened.getStringExtra("src"));
        assertEquals("2", opened.getStringExtra("id"));
        assertEquals("1", opened.getStringExtra("type"));
    }

    @Test
    public void deletingTheWholeResaleListShowsNoDataAndLeavesSelectMode() throws Exception {
        // Deleting every resale row shows noData and also hides the select bar.
        manager.findViewById(R.id.text2).performClick();
        longPress("ershou", 0);
        bar("ershou", R.id.text2).performClick();
        bar("ershou", R.id.text3).performClick();
        host.until(() -> page("ershou", R.id.noData).isShown());
        assertTrue(host.server.acts().contains("RemoveErShouFangByIDs"));
        assertEquals(0, held("ershou").size());
        assertEquals(View.GONE, page("ershou", R.id.layoutDelete).getVisibility());
        assertTrue(Host.screen(manager).contains("暂无数据"));
    }

    @Test
    public void aDeleteThatFailsKeepsTheRowsAndTheirChecksAndOneThatFailsAfterTheListIsLeftIsDropped() throws Exception {
        // A delete that fails keeps both the rows and their checks. The second delete is left
        // running while the list is left, and its failure shows no toast.
        longPress("chuzu", 0);
        host.server.stop();
        bar("chuzu", R.id.text3).performClick();
        host.until(() -> manager.getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("xoo", checks("chuzu"));
        assertEquals(3, held("chuzu").size());

        int toasts = ShadowToast.shownToastCount();
        bar("chuzu", R.id.text3).performClick();
        MainPages.leave(manager, fragment(manager, Fragment_Manager_Fragment.class, "chuzu"));
        Thread.sleep(300);
        host.until(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aRentRowOpensItsDetailWhereAnEditedRowIsSavedToThatListing() throws Exception {
        // On the rent detail page, row 4 is 租金 with 4000. After the save the label returns to "编辑"
        // and listing 1 holds 4200. The table size stays 3, so the save updates the listing rather
        // than adding one, and the info page stays open.
        Activity info = Listings.openListing(host, manager, "chuzu", 0);
        assertTrue(info instanceof Activity_Fang_Info);
        View detail = fragment(info, Fragment_FangDetail_ChuZu.class, "manager").getView();
        assertTrue(Host.screen(info).contains("北京市东城区和平里3号"));
        TextView act = detail.findViewById(R.id.textAct);
        act.performClick();
        assertEquals("保存", act.getText().toString());
        EditText edit = tapRow(info, detail, 4);
        assertEquals("租金", ((TextView) edit.getRootView().findViewById(R.id.titleName)).getText().toString());
        assertEquals("4000", edit.getText().toString());
        send(edit, "4200");
        assertTrue(Host.screen(info).contains("4200"));
        act.performClick();
        host.until(() -> "编辑".equals(act.getText().toString()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4200", listing("chuzu", "1").get("ZuJin").getAsString());
        assertEquals(3, held("chuzu").size());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aResaleListingsPagesBuiltAgainByThePagerKeepTheirRowsTheEditAndThePhotosOnce() throws Exception {
        // Edits row 4 to "330" and then rebuilds both fragment views. The detail page still has 19
        // rows and row 4 still holds 330, and the photo grid still has 2 items rather than a
        // repeated set.
        manager.findViewById(R.id.text2).performClick();
        Activity info = Listings.openListing(host, manager, "ershou", 1);
        Fragment_FangDetail_ErShou detail = fragment(info, Fragment_FangDetail_ErShou.class, "manager");
        Fragment_FangDetail_Photo photos = fragment(info, Fragment_FangDetail_Photo.class, null);
        detail.getView().findViewById(R.id.textAct).performClick();
        send(tapRow(info, detail.getView(), 4), "330");
        MainPages.recreateView(info, detail);
        MainPages.recreateView(info, photos);
        assertEquals(19, ((ListView) detail.getView().findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("330", tapRow(info, detail.getView(), 4).getText().toString());
        assertEquals(2, ((GridView) photos.getView().findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void aResaleRowsDetailEditsOnlyInEditModeRefusesAnEmptyValueAndSavesTheResaleListing() throws Exception {
        // Row 4 of resale listing 101 is the price, 320, and no editor opens before edit mode. An
        // empty value is refused and 320 stays. "310" is then saved through "SaveErShouFang" into
        // ShouJia, and the table still has 2 listings.
        manager.findViewById(R.id.text2).performClick();
        Activity info = Listings.openListing(host, manager, "ershou", 0);
        View detail = fragment(info, Fragment_FangDetail_ErShou.class, "manager").getView();
        assertEquals(null, tapRow(info, detail, 4));
        detail.findViewById(R.id.textAct).performClick();
        EditText edit = tapRow(info, detail, 4);
        assertEquals("320", edit.getText().toString());
        send(edit, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        edit = tapRow(info, detail, 4);
        assertEquals("320", edit.getText().toString());
        send(edit, "310");
        TextView act = detail.findViewById(R.id.textAct);
        act.performClick();
        host.until(() -> "编辑".equals(act.getText().toString()));
        assertTrue(host.server.acts().contains("SaveErShouFang"));
        assertEquals("310", listing("ershou", "101").get("ShouJia").getAsString());
        assertEquals(2, held("ershou").size());
    }
}
