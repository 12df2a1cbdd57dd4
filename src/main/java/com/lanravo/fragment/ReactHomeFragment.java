package com.lanravo.fragment;

import android.support.v4.app.Fragment;

import com.facebook.react.bridge.ReadableMap;
import com.lanravo.react.LanravoModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Native side of the React home, whose tabs JS draws: a tab switch is kept here and sent to JS.
 * HomeActivity adds it once as the back-stack entry HomeActivity.HOME, which navigateHomeToTab
 * pops back to.
 */
public class ReactHomeFragment extends Fragment {

    public enum Tab { HOME, PLAY, LEAGUES, STORE }

    /** The tab last switched to. */
    public static Tab sCurrentTab = Tab.HOME;

    public static void switchToTab(Tab tab, boolean animated) {
        switchToTab(tab, null, animated);
    }

    /**
     * @param page page to open inside the tab (the store's), or null
     */
    public static void switchToTab(Tab tab, Integer page, boolean animated) {
        sCurrentTab = tab;
        Map<String, Object> data = new HashMap<>();
        data.put("tab", tab.name());
        data.put("page", page);
        data.put("animated", animated);
        LanravoModule.emit("switchToTab", new ReadableMap(data));
    }

    /**
     * Back pops the HOME entry only at the root: the press goes on to React, as with nothing
     * stacked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }

    public static void gotoStore(int page) {
        switchToTab(Tab.STORE, page, true);
    }
}
