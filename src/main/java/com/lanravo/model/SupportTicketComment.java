/*
 * Holder of a single comment body string.
 */
package com.lanravo.model;

public class SupportTicketComment {
    public String body;
}
