package com.lanravo.model;

/**
 * state is AWARDED (claimable), CLAIMED or UPCOMING. Also a PATCH body, so every field is a
 * reference and unset ones are not sent.
 */
public class Trophy extends JsonParcelable {
    public static final Creator<Trophy> CREATOR = creator(Trophy.class);

    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private String state;

    public static Trophy createClaimTrophy() {
        Trophy t = new Trophy();
        t.state = "CLAIMED";
        return t;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getState() {
        return state;
    }
}
