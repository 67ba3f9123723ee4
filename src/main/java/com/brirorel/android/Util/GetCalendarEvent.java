package com.brirorel.android.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import org.joda.time.DateTime;

import java.util.Calendar;
import java.util.List;

/**
 * Looks up reservation events that CalenderManager wrote into the device calendar. Without
 * READ_CALENDAR, or when the provider gives nothing, the answer is false.
 */
public class GetCalendarEvent {

    /**
     * Title CalenderManager gives an event: "Reservation at " + place name.
     */
    private static final String TITLE_PREFIX = "Reservation at ";

    /**
     * True when an event titled "Reservation at " + placeName exists.
     */
    public static boolean isExistingReservationName(Context context, String placeName) {
        if (placeName == null) {
            return false;
        }
        return hasEvent(context, CalendarContract.Events.TITLE + " = ?",
                new String[]{TITLE_PREFIX + placeName});
    }

    /**
     * True when an event starts in the minute of this arrival. The arrival is read as in
     * CalenderManager (its fields in the device's time zone); the whole minute is matched because
     * CalenderManager leaves the current seconds in the start time.
     */
    public static boolean isExistingReservationDateTime(Context context, List<Long> arrival) {
        if (arrival == null || arrival.isEmpty()) {
            return false;
        }
        DateTime dateTime = DateTimeUtil.getDateTime(arrival);
        Calendar start = Calendar.getInstance();
        start.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth(),
                dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), 0);
        start.set(Calendar.MILLISECOND, 0);
        long minuteStart = start.getTimeInMillis();
        return hasEvent(context, CalendarContract.Events.DTSTART + " >= ? AND "
                        + CalendarContract.Events.DTSTART + " < ?",
                new String[]{String.valueOf(minuteStart), String.valueOf(minuteStart + 60 * 1000)});
    }

    private static boolean hasEvent(Context context, String selection, String[] selectionArgs) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Events deleted on the device stay in the provider, flagged, until they are synced.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                "(" + selection + ") AND " + CalendarContract.Events.DELETED + " = 0", selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
