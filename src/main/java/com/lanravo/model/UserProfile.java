/*
 * Profile summary: a username plus trophies earned out of the total, e.g. 3 of 12.
 */
package com.lanravo.model;

public class UserProfile {
    private String username;
    private int trophiesEarned;
    private int trophiesTotal;

    public String getUsername() {
        return username;
    }

    public int getTrophiesEarned() {
        return trophiesEarned;
    }

    public int getTrophiesTotal() {
        return trophiesTotal;
    }
}
