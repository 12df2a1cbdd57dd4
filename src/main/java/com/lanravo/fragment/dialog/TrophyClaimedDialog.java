/*
 * Shows a claimed trophy's name and description together with its image, which Picasso loads into
 * an ImageView set as the dialog's view. OK casts the target fragment to TrophyClaimListener and
 * passes the trophy to it. A caller must set a target fragment that implements TrophyClaimListener
 * before the dialog is shown.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.trophies.TrophyClaimListener;
import com.squareup.picasso.Picasso;

/** Shows a claimed trophy; OK tells the target fragment. */
public class TrophyClaimedDialog extends DialogFragment {

    public static TrophyClaimedDialog newInstance(Trophy trophy) {
        TrophyClaimedDialog dialog = new TrophyClaimedDialog();
        Bundle args = new Bundle();
        args.putParcelable("trophy", trophy);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the OK listener can hand this same trophy to the target.
        final Trophy trophy = getArguments().getParcelable("trophy");
        ImageView image = new ImageView(getActivity());
        // Picasso loads the image in the background, so the dialog may appear before the image
        // does.
        Picasso.with(getActivity()).load(trophy.getImageUrl()).into(image);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_trophy_claimed_title)
                .setMessage(trophy.getName() + "\n" + trophy.getDescription())
                .setView(image)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TrophyClaimListener) getTargetFragment()).onTrophyClaimClicked(trophy);
                    }
                })
                .create();
    }
}
