/*
 * Formats and parses dates in UTC, each call building its own SimpleDateFormat because that class
 * keeps mutable state and must not be shared across threads.
 */
package com.lanravo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server dates are ISO-8601 UTC strings, e.g. "2026-12-16T10:00:00Z".
 */
public class DateUtils {

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getPreciseUtcDatetimeAsString() {
        return utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
    }

    /** Null when the text is not a date; fractions of a second are ignored. */
    public static Date getServerDate(String iso) {
        try {
            // Parsing stops after the seconds, so a trailing fraction and Z are left unread and
            // the time is taken as UTC.
            return utc("yyyy-MM-dd'T'HH:mm:ss").parse(iso);
        } catch (ParseException e) {
            Timber.e(e, "Bad server date %s", iso);
            return null;
        }
    }

    public static Date getUtcDatetimeAsDate() {
        // A Date holds only an instant, so no zone is involved here.
        return new Date();
    }

    public static String toCurrentSystemDateFormat(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }
}
