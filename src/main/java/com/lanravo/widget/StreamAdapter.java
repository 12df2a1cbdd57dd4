/*
 * Base RecyclerView adapter for the match stream. It holds a list of AdapterItem rows, takes each
 * row's view type from the item, and binds a row by handing its item to the holder's bind.
 * Subclasses create the holders for each view type. The rows are saved to and restored from a
 * Bundle under one key, which works because AdapterItem is Parcelable. The nested interfaces are
 * callbacks for launching a match, a replay, or more of a match type.
 */
package com.lanravo.widget;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Match;
import com.lanravo.stream.MatchType;

import java.util.ArrayList;

/**
 * Rows of the match stream; subclasses make the holders for the view types of the items.
 */
public abstract class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder>
        implements RecyclerViewFragment.StatefulAdapter {
    private static final String ITEMS = "stream_items";
    private final ArrayList<AdapterItem> mItems;

    public StreamAdapter() {
        this(new ArrayList<AdapterItem>());
    }

    /**
     * The list is kept as given, not copied, so the caller's later changes to it show in the
     * adapter.
     */
    public StreamAdapter(ArrayList<AdapterItem> items) {
        mItems = items;
    }

    public StreamAdapter(Bundle savedState) {
        // Restores the rows written by onSaveInstanceState, so the bundle must hold that key.
        this(savedState.<AdapterItem>getParcelableArrayList(ITEMS));
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putParcelableArrayList(ITEMS, mItems);
    }

    protected View inflate(ViewGroup parent, int layoutRes) {
        // attachToRoot is false so RecyclerView attaches the view itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        /**
         * Does nothing by default; holder subclasses override it to show their item.
         */
        public void bind(AdapterItem item) {
        }

        /** @param last true for the last row of a group */
        public void setBackground(boolean last) {
        }
    }

    public interface MatchListener {
        void launchMatch(Match match);
    }

    public interface ReplayListener {
        void launchReplay(Match match);
    }

    public interface MoreListener {
        void launchMore(MatchType type);
    }
}
