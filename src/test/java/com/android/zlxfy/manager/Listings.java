package com.android.zlxfy.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.zlxfy.Host;
import com.android.zlxfy.MainPages;
import com.android.zlxfy.R;

/** The way in that ListingManagementTest and FollowUpTest share: 房源管理, its lists, a listing. */
final class Listings {

    private Listings() {
    }

    /** Signs the seed agent in from the start, taps 房源管理 on Main's second page, waits for both lists. */
    static Activity openManager(Host host) throws Exception {
        Activity main = MainPages.signIn(host);
        main.findViewById(R.id.radio_button2).performClick();
        MainPages.page(main, Fragment_Manager.class).getView().findViewById(R.id.rightText).performClick();
        Activity manager = host.next();
        host.until(() -> list(manager, "chuzu").getCount() > 1 && list(manager, "ershou").getCount() > 1);
        return manager;
    }

    /** The activity's fragment of that class (and, when src is given, with that "src" argument). */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type, String src) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (src == null || src.equals(f.getArguments().getString("src")))) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + src);
    }

    /** The rent ("chuzu") or resale ("ershou") list of Activity_Manager; data row i is position i + 1. */
    static ListView list(Activity manager, String src) {
        return (ListView) fragment(manager, Fragment_Manager_Fragment.class, src).getView().findViewById(R.id.listView);
    }

    /** Taps data row i of a list and waits until Activity_Fang_Info has loaded the listing into its pages. */
    static Activity openListing(Host host, Activity manager, String src, int row) throws Exception {
        shadowOf(list(manager, src)).performItemClick(row + 1);
        Activity info = host.next();
        host.until(() -> ((FragmentActivity) info).getSupportFragmentManager().getFragments().size() == 3);
        return info;
    }
}
