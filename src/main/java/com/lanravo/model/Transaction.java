/*
 * Read-only ledger entry with getters only. Amounts and balances are boxed types, so a missing
 * value stays null rather than 0, and unboxing a null one throws NullPointerException.
 */
package com.lanravo.model;

/**
 * One balance change: amounts and balances after it, in Z, cash and ticketz.
 */
public class Transaction {
    private String id;
    private String matchId;
    private String type;
    /**
     * createdAt is kept as a raw string; nothing here parses it.
     */
    private String createdAt;
    private String gameIconUrl;
    /**
     * Each currency has an amount and a resulting balance, and either can be null on its own.
     */
    private Integer zAmount;
    private Integer zBalance;
    private Double cashAmount;
    private Double cashBalance;
    private Integer ticketzAmount;
    private Integer ticketzBalance;

    public String getId() {
        return id;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public Integer getZAmount() {
        return zAmount;
    }

    public Integer getZBalance() {
        return zBalance;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public Double getCashBalance() {
        return cashBalance;
    }

    public Integer getTicketzAmount() {
        return ticketzAmount;
    }

    public Integer getTicketzBalance() {
        return ticketzBalance;
    }
}
