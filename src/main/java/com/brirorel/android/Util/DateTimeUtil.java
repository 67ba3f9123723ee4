/*
 * Converts between the app's date and time patterns, Joda-Time values and lists of numeric fields,
 * and tests times against the current moment in a time zone named by an ID. The zone-aware checks
 * join a date string and a 24-hour time string, parse them with dateApiFormat and timeApiFormat in
 * that zone, then compare the result with now or with another instant. Helpers built on
 * SimpleDateFormat return an empty string or today's date on a ParseException, while the Joda
 * parsers here throw on bad input or an unknown zone ID.
 */
package com.brirorel.android.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.TimeOfDay;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtil {
    /**
     * Public and non-final, so reassigning a pattern changes every method below that reads it.
     */
    public static String dateApiFormat = "yyyy-MM-dd";
    public static String dateViewFormat = "MMM dd, yyyy";
    public static String dateTimeFormat = "dd/MM/yyyy hh:mm a";
    public static String timeViewFormatOrigin = "h:mm a";
    public static String timeViewFormat = "hh:mm a";
    public static String timeApiFormat = "HH:mm";
    public static String timeLongFormat = "HH:mm:ss.SSS";

    /**
     * Maps 1 through 7 to Monday through Sunday, the numbering Joda-Time uses for day of week; any
     * other value, including 0, gives an empty string.
     */
    public static String getDayOfWeek(int i) {
        switch (i) {
            case 1:
                return "MONDAY";
            case 2:
                return "TUESDAY";
            case 3:
                return "WEDNESDAY";
            case 4:
                return "THURSDAY";
            case 5:
                return "FRIDAY";
            case 6:
                return "SATURDAY";
            case 7:
                return "SUNDAY";
            default:
                return "";
        }
    }

    /**
     * Reads the date and time as wall-clock time in the venue's zone and is true once that moment
     * has passed there; a moment equal to now to the millisecond is not past.
     */
    public static boolean isPastTime(String strDateApiFormat, String strTimeApiFormat, String timeZoneId) {
        String sDate = strDateApiFormat + " " + strTimeApiFormat;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateTimeUtil.dateApiFormat + " " + DateTimeUtil.timeApiFormat);
        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        DateTimeFormatter zonedFormatter = formatter.withZone(tz);

        DateTime parsedDateTime = zonedFormatter.parseDateTime(sDate);

        DateTime venueNow = new DateTime(tz);

        return parsedDateTime.isBefore(venueNow);
    }

    /**
     * Puts start, end and slot on one date in the zone and includes both ends: with 10:00 to
     * 14:00, both 10:00 and 14:00 match. For a range that crosses midnight, such as 22:00 to
     * 02:00, the end falls before the start, so only a slot equal to an endpoint returns true.
     */
    public static boolean isTimeWithinPromotionStartEndTimeRange(String strDateApiFormat, LocalTime startTime, LocalTime endTime, LocalTime slotTime, String timeZoneId) {
        DateTime startDt = getDateTime(strDateApiFormat, startTime.toString(timeApiFormat), timeZoneId);
        DateTime endDt = getDateTime(strDateApiFormat, endTime.toString(timeApiFormat), timeZoneId);
        DateTime slotDt = getDateTime(strDateApiFormat, slotTime.toString(timeApiFormat), timeZoneId);

        return slotDt.isEqual(endDt) || slotDt.isEqual(startDt) || (slotDt.isBefore(endDt) && slotDt.isAfter(startDt));
    }

    private static DateTime getDateTime(String strDateApiFormat, String strTimeApiFormat, String timeZoneId) {
        String sDate = strDateApiFormat + " " + strTimeApiFormat;
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateTimeUtil.dateApiFormat + " " + DateTimeUtil.timeApiFormat);
        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        DateTimeFormatter zonedFormatter = formatter.withZone(tz);
        return zonedFormatter.parseDateTime(sDate);
    }

    /**
     * True only when the slot is more than 24 hours ahead of now in the venue's zone; exactly 24
     * hours ahead gives false.
     */
    public static boolean isPrior24Hrs(String time, String date, String timeZoneId) {
        String sDate = date + " " + time;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(dateApiFormat + " " + timeApiFormat);
        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        DateTimeFormatter zonedFormatter = formatter.withZone(tz);

        DateTime parsedDateTime = zonedFormatter.parseDateTime(sDate);

        DateTime venueNow = new DateTime(tz);

        return venueNow.plusHours(24).isBefore(parsedDateTime);
    }

    /**
     * Measures from creationDate instead of now. The zone's offset at the slot instant is added to
     * creationDate, whose wall-clock fields plus 24 hours are then compared with the slot's
     * wall-clock fields; when creationDate is held in UTC, the shifted fields read as venue time.
     * A zone at UTC+7 adds 25,200,000 milliseconds.
     */
    public static boolean isPrior24Hrs(String time, String date, String timeZoneId, DateTime creationDate) {
        String sDate = date + " " + time;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(dateApiFormat + " " + timeApiFormat);
        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        DateTimeFormatter zonedFormatter = formatter.withZone(tz);

        DateTime parsedDateTime = zonedFormatter.parseDateTime(sDate);

        int offset = tz.getOffset(parsedDateTime);

        return creationDate.plusMillis(offset).toLocalDateTime().plusHours(24).isBefore(parsedDateTime.toLocalDateTime());
    }

    /**
     * Compares instants, so compareTo may be in any zone and matches when it is the same
     * millisecond as the parsed time, whose seconds are always zero.
     */
    public static boolean isEqual(String time, String date, String timeZoneId, DateTime compareTo) {
        String sDate = date + " " + time;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(dateApiFormat + " " + timeApiFormat);
        DateTimeZone tz = DateTimeZone.forID(timeZoneId);
        DateTimeFormatter zonedFormatter = formatter.withZone(tz);

        DateTime parsedDateTime = zonedFormatter.parseDateTime(sDate);

        compareTo.withZone(tz);

        return compareTo.isEqual(parsedDateTime);
    }

    /**
     * Reads seven entries as year, month, day, hour, minute, second and millisecond; a shorter
     * list throws IndexOutOfBoundsException. The fields are placed in the device's default zone.
     */
    public static DateTime getDateTime(List<Long> arrival) {
        LocalDateTime localDateTime = new LocalDateTime(
                arrival.get(0).intValue(),
                arrival.get(1).intValue(),
                arrival.get(2).intValue(),
                arrival.get(3).intValue(),
                arrival.get(4).intValue(),
                arrival.get(5).intValue(),
                arrival.get(6).intValue()
        );

        return localDateTime.toDateTime();
    }

    /**
     * A string that fails to parse yields the current date, so the result cannot tell a bad string
     * from today.
     */
    public static LocalDate getDate(String date) {
        LocalDate d;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date2 = sdf.parse(date);
            d = new LocalDate(date2.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            d = new LocalDate();
        }

        return d;
    }

    public static String formatTime24(LocalTime time) {
        return time.toString("HH:mm");
    }

    /**
     * 9:05 gives 09:05 AM and 21:05 gives 09:05 PM; an unparseable string gives an empty string.
     */
    public static String formatTime12(String time) {
        String formattedTime = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date date2 = sdf.parse(time);
            SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            formattedTime = sdf12.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedTime = "";
        }

        return formattedTime;
    }

    /**
     * 09:05 PM gives 21:05. The parser uses the default locale, so the AM and PM text must match
     * that locale; on failure the result is an empty string.
     */
    public static String formatTime24(String time) {
        String formattedTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date date2 = sdf.parse(time);
            SimpleDateFormat sdf12 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            formattedTime = sdf12.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedTime = "";
        }

        return formattedTime;
    }

    /**
     * 11, 12 and 13 take th before the last-digit rule runs, so 1 gives st, 22 gives nd, 23 gives
     * rd and 13 gives th.
     */
    public static String getDayOfMonthSuffix(int n) {
        if (n>=11 && n<=13)
            return "th";

        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * Takes hour, minute, second and millisecond from the first four entries; only the minute is
     * padded, so 9 and 5 give 9:05.
     */
    public static String getTime(List<Long> arrival) {
        TimeOfDay time = new TimeOfDay(arrival.get(0).intValue(), arrival.get(1).intValue(), arrival.get(2).intValue(), arrival.get(3).intValue());
        return time.getHourOfDay() + ":" + (time.getMinuteOfHour() < 10 ? "0" + time.getMinuteOfHour() : time.getMinuteOfHour());
    }

    public static LocalDate getLocalDate(List<Long> arrival) {
        return new LocalDate(arrival.get(0).intValue(), arrival.get(1).intValue(), arrival.get(2).intValue());
    }

    public static LocalTime getLocalTime(List<Long> time) {
        return new LocalTime(time.get(0).intValue(), time.get(1).intValue());
    }

    /**
     * Milliseconds from one time of day forward to another, wrapping past midnight: 18:00 to
     * 02:00 gives eight hours, and equal times give 0.
     */
    public static int millisUntil(LocalTime from, LocalTime to) {
        int millis = to.getMillisOfDay() - from.getMillisOfDay();
        return millis < 0 ? millis + DateTimeConstants.MILLIS_PER_DAY : millis;
    }

    public static LocalTime getLocalTime(int hours, int minutes) {
        return new LocalTime(hours, minutes, 0);
    }

    /**
     * Parses in the default locale and prints English names; null input or a parse failure returns
     * an empty string.
     */
    public static String formatDate(String date, String fromFormat, String toFormat) {
        String formattedDate = "";

        if(date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
                Date date2 = sdf.parse(date);
                SimpleDateFormat sdf12 = new SimpleDateFormat(toFormat, Locale.ENGLISH);
                formattedDate = sdf12.format(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return formattedDate;
    }

    /**
     * Parses in English as well, so 21:05 converted from timeApiFormat to timeViewFormat gives
     * 09:05 PM.
     */
    public static String formatTime(String strTime, String fromFormat, String toFormat) {
        String convertedTime = "";

        if(strTime != null) {
            try {
                final DateFormat parseFormat = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
                Date dateObj = parseFormat.parse(strTime);
                SimpleDateFormat sdf12 = new SimpleDateFormat(toFormat, Locale.ENGLISH);
                convertedTime = sdf12.format(dateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return convertedTime;
    }

    /**
     * Only the hour and minute of dt, read in dt's own zone, reach the output, so a date field in
     * toFormat does not show dt's date.
     */
    public static String getLocalDateOfDateTime(DateTime dt, String toFormat) {
        String localDate = "";

        if(dt != null) {
            try {
                final DateFormat parseFormat = new SimpleDateFormat(timeApiFormat, Locale.ENGLISH);
                Date dateObj = parseFormat.parse(dt.toString(timeApiFormat));
                SimpleDateFormat sdf12 = new SimpleDateFormat(toFormat, Locale.ENGLISH);
                localDate = sdf12.format(dateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return localDate;
    }

    /**
     * TODAY and TOMORROW are rewritten in dateViewFormat, so they parse as intended only when
     * strFormat is that pattern; any ParseException gives today.
     */
    public static LocalDate getLocalDateOfFormat(String strDate, String strFormat) {
        LocalDate localDate;

        if(strDate.equals("TODAY")){
            strDate = LocalDate.now().toString(dateViewFormat, Locale.ENGLISH);
        } else if (strDate.equals("TOMORROW")){
            strDate = LocalDate.now().plusDays(1).toString(dateViewFormat, Locale.ENGLISH);
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.ENGLISH);
            Date date2 = sdf.parse(strDate);
            localDate = new LocalDate(date2.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            localDate = new LocalDate();
        }

        return localDate;
    }

    /**
     * Unlike the SimpleDateFormat helpers, this has no fallback: text that does not match format
     * throws IllegalArgumentException.
     */
    public static LocalTime getLocalTimeOfFormat(String strTime, String format){
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(format).withLocale(Locale.ENGLISH);
        return formatter.parseLocalTime(strTime);
    }
}
