/*
 * Robolectric tests for the back key on the signed-in main screen. A first press starts nothing
 * and shows a toast. A second press within two seconds launches the home screen, while a second
 * press after that window only shows the toast again. Each test gets a fresh Host whose server is
 * stopped afterward, and MainPages.signIn supplies the main activity.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The back key on Activity_Main
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    private Host host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = MainPages.signIn(host);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private Intent back() {
        // The key must be consumed. The next started Intent is returned, or null when the press
        // launched nothing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void backOnceAsksAgainAndTwiceWithinTwoSecondsGoesHome() throws Exception {
        assertNull(back());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Intent home = back();
        // Going home means an Intent with ACTION_MAIN and CATEGORY_HOME, not finishing the
        // activity.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyAsksAgain() throws Exception {
        assertNull(back());
        // Clearing toasts makes the later check see a toast from the second press. The 2300 ms
        // sleep gives a 300 ms margin past the two-second window.
        ShadowToast.reset();
        // The app forgets the first press on a java.util.Timer, which runs on the wall clock.
        Thread.sleep(2300);
        assertNull(back());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
