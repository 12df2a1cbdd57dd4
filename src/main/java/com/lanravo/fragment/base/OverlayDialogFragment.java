package com.lanravo.fragment.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.util.ViewUtils;

/**
 * A dialog shown over the current screen, optionally covering all of it.
 */
public abstract class OverlayDialogFragment extends DialogFragment {
    private boolean mFullscreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        applyFullscreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        // the window takes its own size when shown, so the setting is applied again
        applyFullscreen();
    }

    private void applyFullscreen() {
        Dialog dialog = getDialog();
        if (mFullscreen && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected <T extends View> T byId(View root, int id) {
        return ViewUtils.byId(root, id);
    }
}
