/*
 * Holds whether replays are enabled; toString renders it as its Gson JSON.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;

public class ReplaySettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return Lanravo.GSON.toJson(this);
    }
}
