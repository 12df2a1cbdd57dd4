package com.lanravo.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ViewUtils;

public abstract class BaseLanravoFragment extends Fragment {

    protected <T extends View> T byId(View root, int id) {
        return ViewUtils.byId(root, id);
    }

    protected <T extends View> T byIdWithClick(View root, int id, View.OnClickListener listener) {
        T view = byId(root, id);
        view.setOnClickListener(listener);
        return view;
    }

    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
