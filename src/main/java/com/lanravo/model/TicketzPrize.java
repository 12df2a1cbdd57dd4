/*
 * Read-only prize bought with ticketz, parceled as its JSON text through the JsonParcelable
 * creator; ticketzCost is its whole-number price.
 */
package com.lanravo.model;

public class TicketzPrize extends JsonParcelable {
    public static final Creator<TicketzPrize> CREATOR = creator(TicketzPrize.class);

    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private int ticketzCost;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTicketzCost() {
        return ticketzCost;
    }
}
