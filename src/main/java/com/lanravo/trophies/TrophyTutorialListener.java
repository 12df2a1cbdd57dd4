package com.lanravo.trophies;

/** Told when the trophy tutorial is closed with OK. */
public interface TrophyTutorialListener {
    void onTrophyTutorialClicked();
}
