/*
 * Groups tournaments of one type; getTournaments returns the stored array itself, not a copy.
 */
package com.lanravo.model;

/**
 * type is "Z" or "CASH".
 */
public class TournamentCategory {
    private String type;
    private Tournament[] tournaments;

    public String getType() {
        return type;
    }

    public Tournament[] getTournaments() {
        return tournaments;
    }
}
