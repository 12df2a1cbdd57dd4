package com.lanravo.model;

/**
 * type is "Z" or "CASH".
 */
public class TournamentCategory {
    private String type;
    private String name;
    private Tournament[] tournaments;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Tournament[] getTournaments() {
        return tournaments;
    }
}
