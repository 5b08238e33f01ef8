package com.android.zlxfy;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app under Robolectric from its launcher activity against the
 * house API stand-in and prints what the screen it reaches shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            host.launch();
            Activity shown = host.await(Activity_Login.class, Activity_Main.class);
            host.run(shown, 1000);
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            System.out.print(Host.screen(shown));
        } finally {
            host.server.stop();
        }
    }
}
