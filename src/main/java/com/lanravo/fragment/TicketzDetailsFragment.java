/*
 * Shows one Ticketz prize passed in the arguments as a Parcelable. It displays the title, the
 * description, the cost formatted as Ticketz through a format string, and an image loaded by
 * Picasso from the prize's URL. The claim button sends a claim carrying the prize id for the
 * stored user's id. On success the target fragment, which must implement TicketzDetailListener,
 * receives the same prize object. The fragment itself does not change or close after a claim, and
 * a failed claim leaves everything as it was.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.TicketzPrize;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.NumberUtils;
import com.squareup.picasso.Picasso;

import retrofit.SkillzError;

/** A Ticketz prize with a claim button; a claim is reported to the target fragment. */
public class TicketzDetailsFragment extends BaseHomeFragment {

    public interface TicketzDetailListener {
        void onTicketzPrizeClaimed(TicketzPrize prize);
    }

    /**
     * The prize goes into the arguments so it survives the fragment being recreated; onCreateView
     * requires it to be there.
     */
    public static TicketzDetailsFragment newInstance(TicketzPrize prize) {
        TicketzDetailsFragment fragment = new TicketzDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("prize", prize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_ticketz_details, container, false);
        final TicketzPrize prize = getArguments().getParcelable("prize");
        ((TextView) byId(view, R.id.skz_ticketz_details_title)).setText(prize.getTitle());
        ((TextView) byId(view, R.id.skz_ticketz_details_description)).setText(prize.getDescription());
        ((TextView) byId(view, R.id.skz_ticketz_details_cost)).setText(
                getString(R.string.skz_ticketz_cost_fmt, NumberUtils.formatTicketz(prize.getTicketzCost())));
        Picasso.with(getActivity()).load(prize.getImageUrl()).into((ImageView) byId(view, R.id.skz_ticketz_details_image));
        byIdWithClick(view, R.id.skz_ticketz_details_claim, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target and activity are read at tap time, while the fragment is attached,
                // and captured for the callback.
                final Fragment target = getTargetFragment();
                FragmentActivity activity = getActivity();
                LanravoApi.TicketzClaim claim = new LanravoApi.TicketzClaim();
                // Only the prize id is put in the claim; the cost is not sent.
                claim.prize_id = prize.getId();
                String userId = LanravoUserPreferences.instance(activity).getUser().getId();
                ApiClient.getInstance(activity).api().claimTicketzPrize(userId, claim,
                        new LanravoCallback<LanravoApi.TicketzClaim>(activity) {
                            @Override
                            public void success(LanravoApi.TicketzClaim result) {
                                ((TicketzDetailListener) target).onTicketzPrizeClaimed(prize);
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
            }
        });
        return view;
    }
}
