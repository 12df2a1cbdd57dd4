/*
 * Image view that shows a player's avatar, loaded from its URL with Picasso.
 */
package com.lanravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A player's avatar.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the URL is used; playerId plays no part in loading.
     */
    public void setPlayerIdAndAvatar(String playerId, String avatarUrl) {
        Picasso.with(getContext()).load(avatarUrl).into(this);
    }
}
