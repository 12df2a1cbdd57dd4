/*
 * Read-only account model with identity, email verification, image URLs and balances in cash
 * (double) and Z (int); ticketz data lives in the nested TicketzInfo.
 */
package com.lanravo.model;

public class User {
    private String id;
    private String username;
    private String email;
    private boolean emailVerified;
    private String avatarUrl;
    private String flagUrl;
    private double cashBalance;
    private int zBalance;
    /**
     * Null when no ticketz data was present, so check it before calling its getters.
     */
    private TicketzInfo ticketzInfo;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public int getZBalance() {
        return zBalance;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketzInfo;
    }

    /**
     * The user's ticketz: balance, the current tier multiplier, the next one (0 = none) and the
     * progress toward its goal.
     */
    public static class TicketzInfo {
        /**
         * The balance is a long, unlike the int goal and progress.
         */
        private long balance;
        /**
         * goal and progress count toward nextMultiplier, e.g. progress 30 with goal 50 leaves 20
         * to reach the next tier.
         */
        private int goal;
        private int progress;
        private int multiplier;
        private int nextMultiplier;

        public long getBalance() {
            return balance;
        }

        public int getGoal() {
            return goal;
        }

        public int getProgress() {
            return progress;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public int getNextMultiplier() {
            return nextMultiplier;
        }
    }
}
