/*
 * Shows a fixed array of Ticketz prizes, one row each with title, formatted cost and image, and
 * reports taps to the listener. onSaveInstanceState puts the array in a Bundle under the PRIZES
 * key, and the Bundle constructor reads it back from there.
 */
package com.lanravo.ticketz;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.TicketzPrize;
import com.lanravo.util.NumberUtils;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

/** A row per Ticketz prize; a tap tells the listener. */
public class TicketzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerViewFragment.StatefulAdapter {

    private static final String PRIZES = ".ticketzPrizes";

    public interface OnTicketzPrizeClickListener {
        void onTicketzPrizeClicked(TicketzPrize prize);
    }

    private final Context mContext;
    private final TicketzPrize[] mPrizes;
    private final OnTicketzPrizeClickListener mListener;

    public TicketzAdapter(Context context, TicketzPrize[] prizes, OnTicketzPrizeClickListener listener) {
        mContext = context;
        mPrizes = prizes;
        mListener = listener;
    }

    /** Restores the prizes saved by onSaveInstanceState (none if nothing was saved). */
    public TicketzAdapter(Context context, Bundle state, OnTicketzPrizeClickListener listener) {
        // A Bundle with no saved array gives an empty list rather than null, so getItemCount
        // returns 0 instead of throwing.
        this(context, toPrizes(state.getParcelableArray(PRIZES)), listener);
    }

    private static TicketzPrize[] toPrizes(Parcelable[] saved) {
        // The Bundle hands back a Parcelable[], which cannot be cast to TicketzPrize[]; copying
        // into a new TicketzPrize[] fixes the array type, and an element of another class would
        // throw ArrayStoreException.
        return saved == null ? new TicketzPrize[0] : Arrays.copyOf(saved, saved.length, TicketzPrize[].class);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putParcelableArray(PRIZES, mPrizes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row's views
        // are looked up by id on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.skz_item_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TicketzPrize prize = mPrizes[position];
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.skz_row_title)).setText(prize.getTitle());
        ((TextView) row.findViewById(R.id.skz_row_text)).setText(
                mContext.getString(R.string.skz_ticketz_cost_fmt, NumberUtils.formatTicketz(prize.getTicketzCost())));
        Picasso.with(mContext).load(prize.getImageUrl()).into((ImageView) row.findViewById(R.id.skz_row_image));
        // Set on every bind so the listener captures the prize now at this position, not the one a
        // recycled row showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTicketzPrizeClicked(prize);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPrizes.length;
    }
}
