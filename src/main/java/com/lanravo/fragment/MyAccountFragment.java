/*
 * Fills the info layout's text from the stored user, formatting username, email, cash balance and
 * Z balance through one format string. The button becomes a link that navigates to the
 * transactions list.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

/**
 * The stored user's account details and the way to the transactions list.
 */
public class MyAccountFragment extends BaseHomeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // Read once when the view is built. The shown balances are those in the preferences at
        // that moment and are not refreshed while the view stays.
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        TextView text = byId(view, R.id.info_text);
        text.setText(getString(R.string.skz_account_fmt,
                user.getUsername(), user.getEmail(), user.getCashBalance(), user.getZBalance()));
        Button transactions = byId(view, R.id.info_button);
        transactions.setText(R.string.skz_account_transactions);
        transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(UserTransactionsFragment.newInstance());
            }
        });
        return view;
    }
}
