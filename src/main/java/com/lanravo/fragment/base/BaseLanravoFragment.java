/*
 * Adds to BaseHomeFragment a way to show and hide the blocking ProgressModalDialog on this
 * fragment's fragment manager.
 */
package com.lanravo.fragment.base;

import com.lanravo.fragment.dialog.ProgressModalDialog;

public abstract class BaseLanravoFragment extends BaseHomeFragment {

    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
