package com.lanravo.model;

/**
 * A transaction filter: text is its label, type the category sent to the server (null = all).
 */
public class TransactionCategory {
    private String text;
    private String type;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
