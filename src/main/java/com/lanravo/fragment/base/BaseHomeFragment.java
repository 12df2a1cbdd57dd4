/*
 * Gives screen fragments shared helpers: view lookup through ViewUtils, lookup combined with
 * setting a click listener, navigation through the host activity, and showing a dialog tagged with
 * its class's simple name. navigateTo casts the host to LanravoActivity, so it works only inside
 * one.
 */
package com.lanravo.fragment.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.activity.LanravoActivity;
import com.lanravo.util.ViewUtils;

/**
 * Base of the screens shown inside a LanravoActivity.
 */
public abstract class BaseHomeFragment extends Fragment {

    /** Title of the screen; none by default. */
    public String getTitle() {
        // Subclasses override this to supply a title; callers must handle null.
        return null;
    }

    protected <T extends View> T byId(View root, int id) {
        return ViewUtils.byId(root, id);
    }

    /**
     * Returns the found view so callers can keep it after attaching the listener.
     */
    protected <T extends View> T byIdWithClick(View root, int id, View.OnClickListener listener) {
        T view = byId(root, id);
        view.setOnClickListener(listener);
        return view;
    }

    protected void navigateTo(Fragment fragment) {
        ((LanravoActivity) getActivity()).navigateTo(fragment);
    }

    protected void showDialog(DialogFragment dialog) {
        // The tag is the dialog's simple class name, so two dialogs of the same class share one
        // tag.
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }
}
