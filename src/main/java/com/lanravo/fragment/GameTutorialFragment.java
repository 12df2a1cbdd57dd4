/*
 * Shows a full-screen overlay dialog with one game tutorial image, loaded from a URL in the
 * fragment arguments; the OK button dismisses it.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.squareup.picasso.Picasso;

public class GameTutorialFragment extends OverlayDialogFragment {

    /**
     * Used as the fragment-manager tag when the dialog is opened through show(); HelpFragment
     * opens it under a different tag.
     */
    private static final String TAG = GameTutorialFragment.class.getSimpleName();
    /**
     * Key for the image URL. HelpFragment writes the URL with its own constant of the same value,
     * so the two strings must stay equal.
     */
    public static final String IMAGE_GAME_TAG = "game_image_url";

    /**
     * A null manager shows nothing. The dialog gets no image URL, so it shows no image.
     */
    public static void show(FragmentManager aMgr) {
        if (aMgr != null) {
            GameTutorialFragment dialog = new GameTutorialFragment();
            dialog.setArguments(new Bundle());
            dialog.show(aMgr, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        final View rootView = inflater.inflate(R.layout.fragment_game_tutorial, container, false);
        ImageView bg = byId(rootView, R.id.game_image);
        // HelpFragment supplies the URL under IMAGE_GAME_TAG; without one Picasso loads nothing.
        Bundle bundle = getArguments();
        Picasso.with(getActivity())
                .load(bundle.getString(IMAGE_GAME_TAG))
                .fit()
                .into(bg);
        Button okButton = byId(rootView, R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
