/*
 * Read-only invitation texts for sharing by iMessage, by email (subject and body) and by Twitter;
 * the fields have getters but no setters.
 */
package com.lanravo.model;

public class FriendInvitation {
    private String imessage;
    private String emailSubject;
    private String emailBody;
    private String twitter;

    public String getImessage() {
        return imessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public String getTwitter() {
        return twitter;
    }
}
