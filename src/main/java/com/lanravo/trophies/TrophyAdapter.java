/*
 * Lists trophies, one row each with name, description and image, and reports a tap on a row's
 * claim button to the listener. Only trophies whose state is AWARDED, in any letter case, show
 * that button.
 */
package com.lanravo.trophies;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.squareup.picasso.Picasso;

/** A row per trophy; AWARDED ones get a claim button. */
public class TrophyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTrophyClickListener {
        void onTrophyClaim(Trophy trophy);
    }

    private final Context mContext;
    private final Trophy[] mTrophies;
    private final OnTrophyClickListener mListener;

    public TrophyAdapter(Context context, Trophy[] trophies, OnTrophyClickListener listener) {
        mContext = context;
        mTrophies = trophies;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.skz_item_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Trophy trophy = mTrophies[position];
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.skz_row_title)).setText(trophy.getName());
        ((TextView) row.findViewById(R.id.skz_row_text)).setText(trophy.getDescription());
        // Picasso drops any earlier load aimed at the same image view, so a fast scroll does not
        // leave another trophy's picture in the row.
        Picasso.with(mContext).load(trophy.getImageUrl()).into((ImageView) row.findViewById(R.id.skz_row_image));
        View claim = row.findViewById(R.id.skz_row_button);
        // Set on every bind so a recycled row never keeps a button from its earlier trophy; a null
        // state hides it.
        claim.setVisibility("AWARDED".equalsIgnoreCase(trophy.getState()) ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is gone, but a GONE view takes no taps, so
        // only awarded trophies can be claimed.
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTrophyClaim(trophy);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTrophies.length;
    }
}
