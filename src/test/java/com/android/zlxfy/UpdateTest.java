/*
 * Follows the update flow: a check at start or from the user tab offers an UpdateDialog when the
 * server's version entry is newer, accepting it starts Service_Update_Apk with the entry's Url,
 * and the service reports through the pro and state keys of the update preferences. Tests change
 * the version entry before the check runs. download starts the service by hand with the captured
 * intent and waits until state leaves loading. The last two tests put a stale loading state in
 * place first to see how the start and the service reset it.
 */
package com.android.zlxfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.zlxfy.user.Fragment_User;
import com.android.zlxfy.utils.Utils;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The update check at start and from the user tab, and the download by Service_Update_Apk
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Host host;
    private Context app;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private JsonObject version() {
        return host.server.data().getAsJsonObject("version");
    }

    private Activity startMain() throws Exception {
        return MainPages.signIn(host);
    }

    private void checkFromTheUserTab(Activity main) {
        MainPages.page(main, Fragment_User.class).getView().findViewById(R.id.layoutUpdate).performClick();
    }

    /** Waits for the update dialog that a check opens, and gives it. */
    private Dialog offered() throws Exception {
        host.until(() -> updateDialog() != null);
        return updateDialog();
    }

    /** The update dialog on screen (Activity_Main's or Fragment_User's UpdateDialog), or null. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A name match covers both dialog classes, and isShowing skips dialogs dismissed
            // earlier, which getShownDialogs still lists.
            if (dialog.isShowing() && dialog.getClass().getSimpleName().equals("UpdateDialog")) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the dialog's 立即更新 and gives the service start it asked for. */
    private Intent accept(Dialog dialog) {
        // The dialog must show the server's Content text.
        assertEquals(version().get("Content").getAsString(),
                ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // Robolectric records the service start without running it, so the intent is returned for
        // download to run.
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Service_Update_Apk.class.getName(), service.getComponent().getClassName());
        assertEquals(version().get("Url").getAsString(), service.getStringExtra("uri"));
        return service;
    }

    private void download(Intent service) throws Exception {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(Service_Update_Apk.class, service).create().startCommand(0, 1);
        host.until(() -> !"loading".equals(Utils.Get_Data_From(app, "update", "state")));
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndTheDownloadedFileIsRejectedAsNotSignedLikeTheApp() throws Exception {
        version().addProperty("Version", "2");
        startMain();
        download(accept(offered()));
        // The download reaches full progress, yet the state ends as fail and the file is gone,
        // with no notification left.
        assertEquals("100", Utils.Get_Data_From(app, "update", "pro"));
        assertEquals("fail", Utils.Get_Data_From(app, "update", "state"));
        assertFalse(new File(BaseApplication.PATH_, "SouFangYuan.apk").exists());
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notes).size());
    }

    @Test
    public void theUserTabsCheckSaysUpToDateForTheSameVersionAndOffersANewerOne() throws Exception {
        Activity main = startMain();
        checkFromTheUserTab(main);
        host.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(updateDialog());
        version().addProperty("Version", "2");
        checkFromTheUserTab(main);
        accept(offered());
    }

    @Test
    public void aDownloadTheServerDoesNotHaveEndsInFail() throws Exception {
        version().addProperty("Version", "2");
        // Swapping the API path for a file path on the same server gives a URL the server cannot
        // serve.
        version().addProperty("Url", host.server.url().replace("tools/API.ashx?", "files/missing.apk"));
        startMain();
        download(accept(offered()));
        assertEquals("fail", Utils.Get_Data_From(app, "update", "state"));
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure also shows as the first notification's text.
        assertEquals("下载失败", shadowOf(notes).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRestartWithNoIntentInANewProcessWhileTheSavedStateSaysLoadingStopsAndEndsInFail() throws Exception {
        // Loading left saved, a null updateFile and a null intent with START_FLAG_RETRY match a
        // service restarted by the system in a new process.
        Utils.Set_Data_To_Save(app, "update", "state", "loading");
        Service_Update_Apk.updateFile = null;
        ServiceController<Service_Update_Apk> service = Robolectric.buildService(Service_Update_Apk.class).create();
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        // The service must stop itself, and destroying it leaves fail.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals("fail", Utils.Get_Data_From(app, "update", "state"));
    }

    @Test
    public void aStaleLoadingStateIsResetAtStartAndADownloadInProgressIsNotCheckedAgain() throws Exception {
        Utils.Set_Data_To_Save(app, "update", "state", "loading");
        version().addProperty("Version", "2");
        Activity main = startMain();
        // Startup resets the stale loading state to fail, so its own check still runs and offers
        // the dialog.
        assertEquals("fail", Utils.Get_Data_From(app, "update", "state"));
        // Cancel closes the dialog without starting the service.
        offered().findViewById(R.id.cancel).performClick();
        assertNull(updateDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // With loading set again the tab's check answers with a toast; after a short sleep the
        // server's act count must be unchanged.
        Utils.Set_Data_To_Save(app, "update", "state", "loading");
        int checks = host.server.acts().size();
        checkFromTheUserTab(main);
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(checks, host.server.acts().size());
    }
}
