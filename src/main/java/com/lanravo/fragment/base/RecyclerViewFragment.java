package com.lanravo.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * A screen with a recycler view; an adapter that is a StatefulAdapter keeps its state in the
 * fragment's saved state.
 */
public abstract class RecyclerViewFragment extends BaseHomeFragment {

    /** An adapter that a constructor taking the saved Bundle can restore. */
    public interface StatefulAdapter {
        void onSaveInstanceState(Bundle out);
    }

    private RecyclerView mRecyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof StatefulAdapter) {
            ((StatefulAdapter) mRecyclerView.getAdapter()).onSaveInstanceState(outState);
        }
    }
}
