package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/** Told when the claimed-trophy dialog is closed with OK. */
public interface TrophyClaimListener {
    void onTrophyClaimClicked(Trophy trophy);
}
