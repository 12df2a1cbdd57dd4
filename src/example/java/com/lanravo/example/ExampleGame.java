package com.lanravo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanravo.Lanravo;

import java.math.BigDecimal;

/**
 * The game's part and no more: opens the SDK, and plays the match the SDK hands back.
 */
public class ExampleGame extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lanravo.launch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Lanravo.isMatchInProgress()) {
            Lanravo.startMatch(this);
            for (int score = 100; score <= 300; score += 100) {
                Lanravo.updatePlayersCurrentScore(this, new BigDecimal(score));
            }
            Lanravo.reportScore(this, new BigDecimal(420));
        }
    }
}
