/*
 * Read-only live event data with getters only; the end time is kept as raw text and is parsed only
 * on request.
 */
package com.lanravo.model;

import com.lanravo.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * The live event of a tournament. Field names with underscores are the JSON keys as they are.
 */
public class LiveEvent {
    private String name;
    private String end;
    private String stream_url;
    private String share_message;
    private String match_code_entered;
    private int entries;
    /**
     * Offers are kept as untyped objects, so the caller decides what shape each one has.
     */
    private List<Object> ticket_offers;

    public String getName() {
        return name;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Parses end through DateUtils.getServerDate on each call, unlike getEnd, which returns the
     * string as stored.
     */
    public Date getEndDate() {
        return DateUtils.getServerDate(end);
    }

    public String getStream_url() {
        return stream_url;
    }

    public String getShare_message() {
        return share_message;
    }

    public String getMatch_code_entered() {
        return match_code_entered;
    }

    public int getEntries() {
        return entries;
    }

    public List<Object> getTicket_offers() {
        return ticket_offers;
    }
}
