/*
 * Types into Activity_Login's fields and taps its button, then checks what the attempt leaves in
 * UserData and the saved preferences, which toast shows and whether Activity_Main opens. setUp
 * launches the app with no saved password, so each test starts on the login screen, and tearDown
 * stops the server; stopping it earlier makes the request fail.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.android.zlxfy.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Signing in on Activity_Login
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Host host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // With nothing saved the launch ends on the login screen, which is kept for logIn to type
        // into.
        login = host.run(host.launch(), 2000);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theRightAccountSavesTheUserAndPasswordAndOpensMain() throws Exception {
        logIn("13800138000", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // The saved user id marks the reply as handled; city, expiry flag and password are checked
        // after it.
        host.until(() -> !UserData.UserId(app).isEmpty());
        assertEquals("北京", UserData.UserCityName(app));
        assertEquals("true", UserData.UserGuoQi(app));
        assertEquals("123456", Utils.Get_Data_From(app, BaseApplication.APP_NAME, "password"));
        // host.next() gives the activity the login started, and login finishing means back cannot
        // return to it.
        assertTrue(host.next() instanceof Activity_Main);
        assertTrue(login.isFinishing());
    }

    @Test
    public void badInputGivesItsToastAndSendsNothing() throws Exception {
        logIn("", "123456");
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        // A lone space counts as no password, so the field is checked after trimming.
        logIn("13800138000", " ");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // An eleven-digit number of the wrong form fails the format check with its own toast.
        logIn("23800138000", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The sleep gives any request time to arrive before the log is read, since none of the
        // three inputs may send Login.
        Thread.sleep(200);
        assertFalse(host.server.acts().contains("Login"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMsgAndSavesNothing() throws Exception {
        logIn("13800138000", "000000");
        host.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // An empty user id shows nothing from the refused reply was saved.
        assertEquals("", UserData.UserId(login));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNetworkFailureShowsItsToastAndClearsTheSavedPassword() throws Exception {
        Utils.Set_Data_To_Save(login, BaseApplication.APP_NAME, "password", "123456");
        host.server.stop();
        logIn("13800138000", "123456");
        host.until(() -> login.getString(R.string.internet_less).equals(ShadowToast.getTextOfLatestToast()));
        // The password saved before the attempt is cleared by the failure, not merely left
        // unchanged.
        assertEquals("", Utils.Get_Data_From(login, BaseApplication.APP_NAME, "password"));
    }
}
