package com.lanravo.model;

public class UserProfile {
    private String id;
    private String username;
    private String avatarUrl;
    private int trophiesEarned;
    private int trophiesTotal;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getTrophiesEarned() {
        return trophiesEarned;
    }

    public int getTrophiesTotal() {
        return trophiesTotal;
    }
}
