/*
 * Wraps a Date, by default the moment of construction, and formats it with shared
 * day.month.two-digit-year and 24-hour time patterns.
 */
package com.pelrafen.itvclient.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tss {

    public static final DateFormat dfDate = new SimpleDateFormat("dd.MM.yy");
    public static final DateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

    Date date;

    public Tss() {
        date = new Date();
    }

    public Tss(Date date) {
        this.date = date;
    }

    public String date2Str() {
        return dfDate.format(date);
    }

    public String time2Str() {
        return dfTime.format(date);
    }

}
