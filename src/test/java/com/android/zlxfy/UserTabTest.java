/*
 * Signs in once per test in setUp and works the controls of Fragment_User's view against the
 * server data. The push switch is read back by the drawable resource it was created from and
 * checked against UserData and the server's user entry. Rows that open an activity are tapped
 * through open, which returns the activity started next; pay and contacts are also tried with the
 * server stopped. Cache clearing works on files under BaseApplication.PATH_, and logout is
 * confirmed or cancelled through the AlertDialog it shows.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.android.zlxfy.photo.skim.Activity_Skim_Image;
import com.android.zlxfy.user.Activity_About_App;
import com.android.zlxfy.user.Activity_Custom_Service;
import com.android.zlxfy.user.Activity_Pay;
import com.android.zlxfy.user.Fragment_User;
import com.android.zlxfy.utils.Utils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The user tab of Activity_Main (push switch, pay, contacts, about, cache, logout)
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    private Host host;
    private Activity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = MainPages.signIn(host);
        tab = MainPages.page(main, Fragment_User.class).getView();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private JsonObject agent() {
        return host.server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * The resource the switch image was made from tells on from off without comparing bitmaps.
     */
    private int switchImage() {
        return shadowOf(((ImageView) tab.findViewById(R.id.imgTuiSong)).getDrawable()).getCreatedFromResId();
    }

    private Activity open(int row) throws Exception {
        tab.findViewById(row).performClick();
        return host.next();
    }

    @Test
    public void thePushSwitchFlipsOnTheServerOnScreenAndInUserData() throws Exception {
        assertTrue(main instanceof Activity_Main);
        // The expiry line shows the agent's EndDate from the seed data.
        assertTrue(Host.screen(main).contains("到期日期 2026-01-31"));
        assertEquals(R.drawable.img_switch_on, switchImage());
        tab.findViewById(R.id.imgTuiSong).performClick();
        // UserData holding false marks the reply as handled; the server entry, image and toast are
        // checked after it.
        host.until(() -> "false".equals(UserData.UserIsPush(main)));
        assertEquals("false", agent().get("IsPush").getAsString());
        assertEquals(R.drawable.img_switch_off, switchImage());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A second tap turns push back on, so the switch works both ways.
        tab.findViewById(R.id.imgTuiSong).performClick();
        host.until(() -> "true".equals(UserData.UserIsPush(main)));
        assertEquals("true", agent().get("IsPush").getAsString());
        assertEquals(R.drawable.img_switch_on, switchImage());
    }

    @Test
    public void aRefusedOrFailedPushChangeLeavesTheSwitchAsItWas() throws Exception {
        // A changed ID makes the server refuse the change with its own message; the switch and
        // UserData must stay on.
        agent().addProperty("ID", "9");
        tab.findViewById(R.id.imgTuiSong).performClick();
        host.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("true", UserData.UserIsPush(main));
        assertEquals(R.drawable.img_switch_on, switchImage());
        host.server.stop();
        tab.findViewById(R.id.imgTuiSong).performClick();
        // With the server down no toast text is awaited; the loading dialog closing marks the end
        // of the failed request.
        Dialog loading = ShadowDialog.getLatestDialog();
        host.until(() -> !loading.isShowing());
        assertEquals("true", UserData.UserIsPush(main));
        assertEquals(R.drawable.img_switch_on, switchImage());
    }

    @Test
    public void payShowsTheCodesAndATappedCodeOpensLarge() throws Exception {
        Activity pay = open(R.id.layoutPay);
        assertTrue(pay instanceof Activity_Pay);
        // loadLayout being shown means the pay info arrived.
        host.until(() -> pay.findViewById(R.id.loadLayout).isShown());
        assertTrue(Host.screen(pay).contains("扫码付款后请联系客服开通会员，付款时请备注您的登录账号。"));
        pay.findViewById(R.id.imgCodeZFB).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String alipay = host.server.data().getAsJsonObject("pay").get("alipay").getAsString();
        // The tapped code opens the image viewer with a one-item list holding the server's alipay
        // image, at index 0.
        assertEquals(Arrays.asList(alipay), intent.getStringArrayListExtra("image_urls"));
        assertEquals(0, intent.getIntExtra("image_index", -1));
        Activity skim = host.start(intent);
        assertTrue(skim instanceof Activity_Skim_Image);
        ViewPager pager = skim.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = (ImageView) pager.getChildAt(0);
        // Waits until the pager's only page holds a decoded bitmap 64 pixels wide.
        host.until(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void withTheServerDownPayAndContactsSayTheNetworkFailed() throws Exception {
        host.server.stop();
        Activity pay = open(R.id.layoutPay);
        String noNet = main.getString(R.string.internet_less);
        host.until(() -> noNet.equals(ShadowToast.getTextOfLatestToast()));
        // The load layout stays hidden when the pay request fails.
        assertFalse(pay.findViewById(R.id.loadLayout).isShown());
        // Resetting toasts keeps the pay toast from satisfying the contacts wait.
        ShadowToast.reset();
        Activity kefu = open(R.id.layoutKeFu);
        host.until(() -> noNet.equals(ShadowToast.getTextOfLatestToast()));
        // No adapter is set when the contacts request fails.
        assertNull(((ListView) kefu.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void contactsListsTheServersContacts() throws Exception {
        Activity kefu = open(R.id.layoutKeFu);
        assertTrue(kefu instanceof Activity_Custom_Service);
        ListView list = kefu.findViewById(R.id.listView);
        // Two children means both contacts are laid out; the screen text then lists each name and
        // number in order.
        host.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
        String shown = Host.screen(kefu);
        assertTrue(shown, shown.contains("客服小王\n400-800-1001\n客服小李\n400-800-1002"));
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        Activity about = open(R.id.layoutAbout);
        assertTrue(about instanceof Activity_About_App);
        assertTrue(Host.screen(about).contains("版本号: 1.0"));
    }

    @Test
    public void clearingTheCacheRemovesTheAppsFolder() throws Exception {
        File folder = new File(BaseApplication.PATH_);
        // A file in a subfolder makes clearing remove a non-empty tree, not just an empty folder.
        new File(folder, "Image").mkdirs();
        new FileOutputStream(new File(folder, "Image/a.png")).close();
        tab.findViewById(R.id.layoutClear).performClick();
        assertFalse(folder.exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedLogoutStopsPushForgetsThePasswordAndOpensLogin() throws Exception {
        tab.findViewById(R.id.layoutExit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销账号吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work from the positive button may be posted to the main looper, so it is idled before
        // push, password and the next activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JPushInterface.isPushStopped(main));
        assertEquals("", Utils.Get_Data_From(main, BaseApplication.APP_NAME, "password"));
        assertTrue(host.next() instanceof Activity_Login);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelledLogoutChangesNothing() throws Exception {
        tab.findViewById(R.id.layoutExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves push running, the password saved, no activity started and main open.
        assertFalse(JPushInterface.isPushStopped(main));
        assertEquals("123456", Utils.Get_Data_From(main, BaseApplication.APP_NAME, "password"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
