/*
 * Confirms a claimed promo by filling its code, its amount and its type into one format string.
 * The amount is formatted with the default locale's number format. The promo travels in the
 * arguments as a Serializable and is read back when the dialog is built. OK only closes the
 * dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.model.PromoCode;

import java.text.NumberFormat;

public class PromoClaimedDialog extends DialogFragment {

    public static PromoClaimedDialog newInstance(PromoCode promo) {
        PromoClaimedDialog dialog = new PromoClaimedDialog();
        Bundle args = new Bundle();
        args.putSerializable("promo", promo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PromoCode promo = (PromoCode) getArguments().getSerializable("promo");
        // NumberFormat.getInstance groups digits by locale, so an amount of 1500 reads "1,500" in
        // US English.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_promo_claimed_title)
                .setMessage(getString(R.string.skz_promo_claimed, promo.code,
                        NumberFormat.getInstance().format(promo.amount), promo.type))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
