/*
 * Draws each BalanceItem into a recycled or freshly inflated row, formatting its server date for
 * the device and colouring its amount by currency.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Rows of the transactions list: game icon, type, date, amount and the balance after it. */
public class BalanceItemAdapter extends ArrayAdapter<BalanceItem> {

    public BalanceItemAdapter(Context context, List<BalanceItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.balance_item, parent, false);
        }
        BalanceItem item = getItem(position);
        // Every field is set on each call because the row may be recycled; a grayBackground of 0
        // falls back to white.
        row.setBackgroundResource(item.grayBackground != 0 ? item.grayBackground : android.R.color.white);
        Picasso.with(getContext()).load(item.gameIconUrl).into((ImageView) row.findViewById(R.id.balance_item_icon));
        ((TextView) row.findViewById(R.id.balance_item_type)).setText(item.type);
        ((TextView) row.findViewById(R.id.balance_item_date)).setText(
                DateUtils.toCurrentSystemDateFormat(getContext(), DateUtils.getServerDate(item.createdAt)));
        // With zVisible, amount "50" and typeLabel "Z", the text reads "50 Z"; without zVisible it
        // is just "50".
        TextView amount = row.findViewById(R.id.balance_item_amount);
        // Z and Ticketz amounts carry their unit; cash ones already start with "$"
        amount.setText(item.zVisible ? item.amount + " " + item.typeLabel : item.amount);
        // Ticketz is tested first, so a Ticketz amount gets its own colour whatever zVisible says;
        // other Z amounts get a second colour and cash a third.
        amount.setTextColor(item.isTicketz ? 0xFF6A1B9A : item.zVisible ? 0xFFB26A00 : 0xFF1B5E20);
        ((TextView) row.findViewById(R.id.balance_item_balance)).setText(item.balance);
        return row;
    }
}
