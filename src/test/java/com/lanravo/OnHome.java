package com.lanravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.activity.HomeActivity;

import static org.junit.Assert.assertTrue;

/** Signed in on Home (past welcome back), with a screen opened by navigateTo as the side menu does. */
public abstract class OnHome extends Harness {
    protected HomeActivity home;

    protected View open(Fragment screen) {
        signIn();
        home = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
        // the seeded results first bring up welcome back, which clears the screens above Home
        waitFor(() -> screen() != null);
        home.navigateTo(screen);
        waitFor(() -> screen.getView() != null);
        assertCovers(screen);
        return screen.getView();
    }

    /** The screen hides and takes the taps of what lies under it in the contents container. */
    protected void assertCovers(Fragment screen) {
        waitFor(() -> screen.getView().getHeight() > 0);
        View root = screen.getView();
        assertTrue(root.isClickable() && root.getBackground() != null && root.getHeight() == home.findViewById(R.id.contents_container).getHeight());
    }

    /** The screen in the contents container. */
    protected Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    protected void click(int id) {
        home.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The dialog of the dialog fragment with this tag, once shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T dialog(String tag) {
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected void ok(String tag) {
        ((AlertDialog) dialog(tag)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
