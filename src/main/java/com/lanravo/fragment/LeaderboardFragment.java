/*
 * Lists the name of each stored match flagged as a live event, and keeps the Match objects in a
 * parallel list in the same order. load rebuilds both lists from the local database when the view
 * is created and each time the tab is shown again. It also sets the header text to either an empty
 * message or a title. A tap uses the row position to pick the Match from the parallel list and
 * opens the event scoreboard with it.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.Match;

import java.util.ArrayList;
import java.util.List;

/**
 * The Leagues tab: the user's live-event matches from the local DB; a tap opens the event
 * scoreboard.
 */
public class LeaderboardFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener {
    /**
     * Entry i here is row i in mAdapter. Both are cleared and filled together in load, so the
     * indices stay aligned.
     */
    private final List<Match> mMatches = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mText;

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // The info layout's button is not used on this tab, so it is hidden.
        byId(view, R.id.info_button).setVisibility(View.GONE);
        mText = byId(view, R.id.info_text);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = byId(view, R.id.info_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        load();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // HomeActivity shows this tab again instead of recreating it.
        if (!hidden) {
            load();
        }
    }

    /**
     * Needs mAdapter and mText from onCreateView. It reads every Match row and filters in memory;
     * for example, three stored matches of which one is a live event give one row.
     */
    private void load() {
        mMatches.clear();
        mAdapter.clear();
        for (Match match : LanravoDBHelper.getInstance(getActivity()).query(Match.class).list()) {
            if (match.isLiveEvent()) {
                mMatches.add(match);
                mAdapter.add(match.getName());
            }
        }
        mText.setText(mMatches.isEmpty() ? R.string.skz_leaderboard_empty : R.string.skz_leaderboard_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), EventScoreboardActivity.class);
        intent.putExtra(EventScoreboardActivity.MATCH, mMatches.get(position));
        // The scoreboard's next button closes it back to this tab for this tag.
        intent.putExtra(PLOWFragment.PLOW_TAG, PLOWFragment.PLOW_VALUE);
        startActivity(intent);
    }
}
