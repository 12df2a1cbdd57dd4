/*
 * Tournament model with getters only, parceled as JSON through JsonParcelable. Fees and total
 * prizes exist in both Z (int) and cash (double), and the type string decides which kind it is.
 * The nested Rule type is also what Match uses for its rules, so a change to Rule affects both
 * models.
 */
package com.lanravo.model;

import java.util.List;

/**
 * type is "Z" or "CASH"; a tournament with a live event is a live event.
 */
public class Tournament extends JsonParcelable {
    public static final Creator<Tournament> CREATOR = creator(Tournament.class);

    private String id;
    private String name;
    private String description;
    private String type;
    private String tutorialImageUrl;
    private int maxPlayers;
    private double cashFee;
    private int zFee;
    private double totalCashPrize;
    private int totalZPrize;
    private int entries_required;
    /**
     * start and end stay raw strings here; nothing in this class parses them.
     */
    private String start;
    private String end;
    private LiveEvent liveEvent;
    private List<Rule> rules;
    private List<CustomPrize> customPrizes;
    private List<Prize> prizes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isZ() {
        // equalsIgnoreCase lets "z" or "cash" in any case match; a null or unknown type makes both
        // isZ and isCash false.
        return "Z".equalsIgnoreCase(type);
    }

    public boolean isCash() {
        return "CASH".equalsIgnoreCase(type);
    }

    public String getTutorialImageUrl() {
        return tutorialImageUrl;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public double getCashFee() {
        return cashFee;
    }

    public int getZFee() {
        return zFee;
    }

    public double getTotalCashPrize() {
        return totalCashPrize;
    }

    public int getTotalZPrize() {
        return totalZPrize;
    }

    public int getEntries_required() {
        return entries_required;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isLiveEvent() {
        // True whenever a liveEvent object was present at all; its contents are not checked.
        return liveEvent != null;
    }

    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public List<CustomPrize> getCustomPrizes() {
        return customPrizes;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * A name and value pair of strings, shared with Match.
     */
    public static class Rule {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A prize named by text and tied to a finishing position, kept apart from the numeric prizes
     * list.
     */
    public static class CustomPrize {
        private int position;
        private String name;

        public int getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }
    }
}
