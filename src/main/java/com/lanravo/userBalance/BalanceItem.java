package com.lanravo.userBalance;

/** One transaction row of the balance list. */
public class BalanceItem {
    final String gameIconUrl;
    final String type;
    final String createdAt;
    final String amount;
    final String balance;
    final boolean zVisible;   // amount is in Z or Ticketz, not cash
    final boolean isTicketz;
    final String typeLabel;
    int grayBackground;        // colour resource, 0 for none

    public BalanceItem(String gameIconUrl, String type, String createdAt, String amount, String balance,
                       boolean zVisible, boolean isTicketz, String typeLabel) {
        this.gameIconUrl = gameIconUrl;
        this.type = type;
        this.createdAt = createdAt;
        this.amount = amount;
        this.balance = balance;
        this.zVisible = zVisible;
        this.isTicketz = isTicketz;
        this.typeLabel = typeLabel;
    }

    public void setGrayBackground(int colorRes) {
        grayBackground = colorRes;
    }
}
