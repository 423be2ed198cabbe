/*
 * Rewrites the leading date of a server date string in the device locale's digits and keeps any
 * part after it, such as a time, unchanged.
 */
package com.galrenor.menatracks.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a server date ("yyyy-MM-dd", optionally followed by a time) in the display language's
 * digits; text it cannot read is returned as is.
 */
public class DateFormatter {

    public static String formatDate(String date) {
        if (date == null) return null;
        ParsePosition position = new ParsePosition(0);
        Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date, position);
        // A null result means the text does not start with a date, so it is returned untouched.
        if (parsed == null) return date;
        // Parsing stops right after the date, so the position's index marks where the rest begins,
        // e.g. index 10 when a time follows; that rest is appended as it is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(parsed) + date.substring(position.getIndex());
    }
}
