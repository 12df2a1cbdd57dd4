/*
 * Loads a user profile from the API and writes the username, trophies earned and trophies total
 * into the info layout's text, hiding its button. The id comes from the arguments and falls back
 * to the stored user's id. This covers both a null id passed to newInstance and a fragment created
 * without arguments. A failure is logged and leaves the text as the layout set it.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.UserProfile;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A user's profile (name and trophies); no user id means the signed-in user.
 */
public class ProfileFragment extends BaseHomeFragment {
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        // A null id is stored as null here and replaced by the stored user's id in onCreateView.
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        byId(view, R.id.info_button).setVisibility(View.GONE);
        final TextView text = byId(view, R.id.info_text);
        String userId = getArguments() == null ? null : getArguments().getString("user_id");
        if (userId == null) {
            userId = LanravoUserPreferences.instance(getActivity()).getUser().getId();
        }
        ApiClient.getInstance(getActivity()).user().getUserProfile(userId, new Callback<UserProfile>() {
            @Override
            public void success(UserProfile profile, Response response) {
                // Resources come from the view rather than the fragment, so formatting does not go
                // through the fragment when the answer arrives.
                text.setText(text.getResources().getString(R.string.skz_profile_fmt,
                        profile.getUsername(), profile.getTrophiesEarned(), profile.getTrophiesTotal()));
            }

            @Override
            public void failure(RetrofitError e) {
                Timber.e(e, "Profile failed");
            }
        });
        return view;
    }
}
