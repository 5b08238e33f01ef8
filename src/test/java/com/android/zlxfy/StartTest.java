/*
 * Runs the launch from Activity_Splash under different saved credentials and server states and
 * checks where it ends: Activity_Login, or Activity_Display followed by Activity_Main.
 * savePassword writes the same two keys MainPages.signIn writes, so the splash signs in by itself;
 * with nothing saved, or a refused password, the login screen opens.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.android.zlxfy.home.Links;
import com.android.zlxfy.utils.Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start from Activity_Splash
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void savePassword(String password) {
        Utils.Set_Data_To_Save(RuntimeEnvironment.getApplication(), BaseApplication.APP_NAME, "UserName", "13800138000");
        Utils.Set_Data_To_Save(RuntimeEnvironment.getApplication(), BaseApplication.APP_NAME, "password", password);
    }

    @Test
    public void withNoSavedPasswordOpensLogin() throws Exception {
        // Fails early if Robolectric runs at any SDK level other than 35.
        assertEquals(35, Build.VERSION.SDK_INT);
        host.launch();
        assertTrue(Host.screen(host.await(Activity_Login.class)).contains("登录"));
    }

    @Test
    public void anAdThatFailsDuringTheDelayOpensLoginOnceAndTheDelayStartsNothingMore() throws Exception {
        // The server is down from the start, so the ad request fails while the splash delay is
        // still running.
        host.server.stop();
        host.launch();
        Thread.sleep(500);
        host.await(Activity_Login.class);
        // Running the main looper two seconds further lets any delayed splash task fire; none of
        // them may start another activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withTheSavedPasswordSignsInAndShowsTheAdThenMainWhereTheSeedAgentsExpiredMembershipRefusesALink() throws Exception {
        savePassword("123456");
        host.launch();
        // await with two classes gives whichever starts first; the display must come first, with
        // the user id already saved.
        Activity display = host.await(Activity_Display.class, Activity_Main.class);
        assertTrue(display instanceof Activity_Display);
        assertEquals("1", UserData.UserId(display));
        // tapHomeRow gives null when no link page opens; the expired membership shows the toast
        // instead.
        assertNull(Links.tapHomeRow(host, host.await(Activity_Main.class), 0));
        assertEquals("账号已过期, 请充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAWrongSavedPasswordShowsTheServersMsgAndOpensLogin() throws Exception {
        savePassword("654321");
        host.launch();
        host.await(Activity_Login.class);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
