/*
 * Mirrors a reservation (Visit) into the device calendar through the CalendarContract provider by
 * adding, updating or deleting one event. Every write stores the visit id as the event _ID, and
 * delete and update then address the row by that same id. The event runs from arrival to two hours
 * later, uses the device's default time zone, and goes into the first calendar the provider lists.
 * Read permission decides whether a calendar id is found and write permission decides whether
 * anything is written; when either is missing, nothing is written.
 */
package com.brirorel.android.manager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.Visit;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class CalenderManager {

    /**
     * Returns the _ID of the first calendar row. It returns an empty string when read permission
     * is missing, there are no calendars, or any exception occurs. The other projected columns are
     * fetched but not read.
     */
    private static String getCalenderId(Context context) {
        String res = "";
        try {
            Uri uri = CalendarContract.Calendars.CONTENT_URI;   //Uri for accessing calendar
            String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME
                    , CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.NAME
                    , CalendarContract.Calendars.CALENDAR_COLOR};

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);   //Get the list of all calendars in the Calendar
                // moveToFirst is false on an empty result, which leaves res empty.
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID);
                    res = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // The error is only printed, and the caller just sees the empty string.
            System.out.println("ERROR ----> " + ex.getMessage());
        }
        return res;
    }

    public static void addEvent(Context context, Visit visit) {

        String calID = getCalenderId(context);

        // Without a calendar id no event is built or inserted.
        if (!calID.equals("")) {
            Calendar beginTime = Calendar.getInstance();
            DateTime arrival = DateTimeUtil.getDateTime(visit.getArrival());

            // Copies the wall-clock fields into a java.util.Calendar in the default zone. Joda
            // months run 1 to 12 and Calendar months run 0 to 11, hence the minus one, so March
            // (3) becomes 2. Seconds and milliseconds keep the values from getInstance(), because
            // this set() does not touch them.
            beginTime.set(arrival.getYear(), arrival.getMonthOfYear() - 1, arrival.getDayOfMonth()
                    , arrival.getHourOfDay(), arrival.getMinuteOfHour());
            long startMillis = beginTime.getTimeInMillis();
            Calendar endTime = Calendar.getInstance();
            // set default as 2 hours after arrival time
            DateTime departure = arrival.plusHours(2);
            endTime.set(departure.getYear(), departure.getMonthOfYear() - 1, departure.getDayOfMonth()
                    , departure.getHourOfDay(), departure.getMinuteOfHour());
            long endMillis = endTime.getTimeInMillis();

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.TITLE, "Reservation at " + visit.getPlaceName());
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            // The visit id becomes the event row id, and deleteEvent and updateCalendar use it to
            // find the row again.
            values.put(CalendarContract.Events._ID, visit.getVisitId());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // Insert needs write permission, which is checked separately from the read permission
            // used above. Without it the values are built but nothing is inserted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                cr.insert(CalendarContract.Events.CONTENT_URI, values);
            }
        }
    }

    public static void deleteEvent(Context context, Visit visit) {
        // The visit id must parse as a long. Otherwise Long.valueOf throws here, before the
        // permission check and outside any try.
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                Long.valueOf(visit.getVisitId()));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            context.getContentResolver().delete(deleteUri, null, null);
        }
    }

    /**
     * Delegates straight to updateCalendar.
     */
    public static void modifyEvent(Context context, Visit visit) {
        updateCalendar(context, visit);
    }

    public static void updateCalendar(Context context, Visit visit) {
        // Unlike addEvent, this goes ahead even when the id is empty and puts that empty id into
        // the values.
        String calID = getCalenderId(context);
        Calendar beginTime = Calendar.getInstance();
        DateTime arrival = DateTimeUtil.getDateTime(visit.getArrival());
        beginTime.set(arrival.getYear(), arrival.getMonthOfYear() - 1, arrival.getDayOfMonth(), arrival.getHourOfDay(), arrival.getMinuteOfHour());
        long startMillis = beginTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        // set as 2 hours for departure
        DateTime departure = arrival.plusHours(2);
        endTime.set(departure.getYear(), departure.getMonthOfYear() - 1, departure.getDayOfMonth(), departure.getHourOfDay(), departure.getMinuteOfHour());
        long endMillis = endTime.getTimeInMillis();
        // Failures from here on, including a non-numeric visit id, are caught and ignored. The
        // time arithmetic above runs outside this try.
        try {
            Uri editUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    Long.valueOf(visit.getVisitId()));
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.TITLE, "Reservation at " + visit.getPlaceName());
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events._ID, visit.getVisitId());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                context.getContentResolver().update(editUri, values, null, null);
            }
        } catch (Exception e) {
            e.getCause();
        }
    }

}
