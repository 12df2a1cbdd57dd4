package com.lanravo.model;

import java.util.List;

/**
 * The ticketz tiers in order 1x, 2x, 3x, 4x, 6x, each with the ticketz it takes.
 */
public class TicketzTierStatus {
    private List<Tier> tiers;

    public List<Tier> getTiers() {
        return tiers;
    }

    public static class Tier {
        private int ticketz;

        public int getTicketz() {
            return ticketz;
        }
    }
}
