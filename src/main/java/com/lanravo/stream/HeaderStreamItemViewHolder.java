/*
 * Binds a stream group header and turns a tap anywhere on its row into a request, through the
 * MoreListener, for that group's full list.
 */
package com.lanravo.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * Group header: title, icon and the count of matches not shown; a tap opens the group's full list.
 */
public class HeaderStreamItemViewHolder extends StreamAdapter.ViewHolder {
    private MatchType type;

    public HeaderStreamItemViewHolder(View view, final StreamAdapter.MoreListener listener) {
        super(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, not at construction, so a recycled holder reports
                // the group it was last bound to.
                listener.launchMore(type);
            }
        });
    }

    @Override
    public void bind(AdapterItem item) {
        HeaderStreamItem header = (HeaderStreamItem) item;
        type = header.type;
        ((TextView) itemView.findViewById(R.id.stream_header_title)).setText(header.title);
        ((ImageView) itemView.findViewById(R.id.stream_header_icon)).setImageResource(header.icon);
        TextView more = itemView.findViewById(R.id.stream_header_more);
        more.setText(itemView.getContext().getString(R.string.skz_stream_more_fmt, header.hiddenCount));
        // With nothing hidden the count text is removed, though the row itself still opens the
        // list when tapped.
        more.setVisibility(header.hiddenCount > 0 ? View.VISIBLE : View.GONE);
    }
}
