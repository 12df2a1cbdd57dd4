package com.lanravo.model;

/**
 * A support ticket; its comments come back in the same shape (body is the comment's text).
 */
public class SupportTicket {
    public String id;
    public String subject;
    public String body;
    public String status;
}
