package com.android.zlxfy.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.FragmentAdapter;
import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

/** Shared by StartTest, FangSaveTest and SaveFromLinkTest: reaching a link's page and reading its pages. */
public class Links {

    /** Taps data row i of Fragment_Home's list once it has loaded; gives the intent it started. */
    public static Intent tapHomeRow(Host host, Activity main, int i) throws Exception {
        ListView list = MainPages.page(main, Fragment_Home.class).getView().findViewById(R.id.listView);
        host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i + 1);
        shadowOf(list).performItemClick(i + 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent Fragment_Home sends for the seed link with this ID. */
    static Intent linkIntent(Host host, String id) {
        for (JsonElement e : host.server.data().getAsJsonArray("links")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("ID").getAsString().equals(id)) {
                return new Intent(RuntimeEnvironment.getApplication(), Activity_Fang_Save.class)
                        .putExtra("id", id)
                        .putExtra("url", link.get("Link").getAsString())
                        .putExtra("flag", link.get("Flag").getAsString());
            }
        }
        throw new AssertionError("no link " + id);
    }

    /** The WebView's navigation to url, as a tap on a link in the page makes it. */
    static void navigate(Activity save, String url) {
        WebView web = save.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Opens the page, navigates once and waits for the detail and photo pages. */
    static Activity open(Host host, Intent intent) throws Exception {
        Activity save = host.start(intent);
        navigate(save, intent.getStringExtra("url") + "?page=2");
        ViewPager pager = save.findViewById(R.id.viewPager);
        host.until(() -> pager.getAdapter() != null);
        return save;
    }

    static Fragment page(Activity save, int i) {
        return ((FragmentAdapter) ((ViewPager) save.findViewById(R.id.viewPager)).getAdapter()).getItem(i);
    }

    static ListView rows(Fragment detail) {
        return detail.getView().findViewById(R.id.listView);
    }

    /** What row i of a detail page shows: its title and its value. */
    static String row(Fragment detail, int i) {
        ListView list = rows(detail);
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.name)).getText();
    }
}
