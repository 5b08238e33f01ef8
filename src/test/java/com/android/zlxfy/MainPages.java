package com.android.zlxfy;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The seed agent signed in from the app's start up to Activity_Main, and what its pages show. */
public final class MainPages {

    private MainPages() {
    }

    /** Saves the seed agent's password as Activity_Splash reads it, launches the app and runs it to Activity_Main. */
    public static Activity signIn(Host host) throws Exception {
        Utils.Set_Data_To_Save(RuntimeEnvironment.getApplication(), BaseApplication.APP_NAME, "UserName", "13800138000");
        Utils.Set_Data_To_Save(RuntimeEnvironment.getApplication(), BaseApplication.APP_NAME, "password", "123456");
        host.launch();
        return host.await(Activity_Main.class);
    }

    /** As signIn, with a later EndDate first set on the stand-in's agent, whose seed membership has expired: for what lies behind the expiry check. */
    public static Activity signInRenewed(Host host) throws Exception {
        host.server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("EndDate", "2099-12-31 23:59:59");
        return signIn(host);
    }

    /** The fragment of the given class among Activity_Main's pages. */
    public static <T extends Fragment> T page(Activity main, Class<T> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Takes a page's view down and builds it again, as a pager does with a page it moves away from and back to. */
    public static void recreateView(Activity activity, Fragment page) {
        FragmentManager pages = ((FragmentActivity) activity).getSupportFragmentManager();
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
    }

    /** Takes a page off its activity, as leaving the screen does. */
    public static void leave(Activity activity, Fragment page) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().remove(page).commitNow();
    }

    /** The link rows of a list, each drawn as the list draws it: "title 出租 - 未读 - time". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.name) + " " + text(row, R.id.text1) + text(row, R.id.text2) + text(row, R.id.text3));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
