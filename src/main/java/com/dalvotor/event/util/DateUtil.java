/*
 * Joda-Time date helpers: next-Friday calculation, parsing of UTC timestamps to epoch
 * milliseconds, and display of such a timestamp in a pattern matching the device's date order and
 * 12/24-hour setting. getFormat parses through getMillis, so it accepts only the same
 * "yyyy-MM-dd'T'HH:mm:ss'Z'" text and throws on anything else. It also needs AppController's
 * instance for the context. convertGoogleFormat only reorders dash-separated parts.
 */
package com.dalvotor.event.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dalvotor.event.AppController;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {


    /**
     * Joda numbers days Monday 1 to Sunday 7, and withDayOfWeek stays within the Monday-start
     * week. Wednesday gives the Friday two days later. Saturday gives the Friday six days later. A
     * Friday gives the next Friday, not itself.
     */
    public static LocalDate calcNextFriday(LocalDate date) {
        int dayOfWeek = date.getDayOfWeek();
        LocalDate inputDate = date;
        if (dayOfWeek >= 5) {
            inputDate = inputDate.plusWeeks(1);
        }
        return inputDate.withDayOfWeek(5);
    }

    /**
     * Parses a UTC timestamp such as "2016-03-04T18:30:00Z"; HH is hour 0 to 23. Throws if the
     * text does not match.
     */
    public static Long getMillis(String date) {
        // withZoneUTC makes the trailing Z mean UTC, so the millis are true epoch time whatever
        // the device zone.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
        DateTime dateTime = formatter.parseDateTime(date);
        dateTime.toLocalDateTime();
        return dateTime.getMillis();
    }

    public static String getFormat(String date) {
        Context context = AppController.getInstance();
        DateTimeFormatter formatter;
        try {
            // Returns the locale's order of 'd', 'M' and 'y'; an unrecognised pattern makes it
            // throw IllegalArgumentException, which the catch below handles.
            char[] format =  DateFormat.getDateFormatOrder(context.getApplicationContext());
            if( format[0] == 'd' && format[1] == 'M' && format[2] == 'y' ){
                if( DateFormat.is24HourFormat(context.getApplicationContext())){
                    formatter = DateTimeFormat.forPattern("EEE, d MMM - HH:mm");
                }
                else{
                    formatter = DateTimeFormat.forPattern("EEE, d MMM - hh:mm a");
                }

            }
            else if( format[0] == 'M' && format[1] == 'd' && format[2] == 'y' ){
                if( DateFormat.is24HourFormat(context.getApplicationContext())){
                    formatter =  DateTimeFormat.forPattern("EEE, MMM d - HH:mm");
                }
                else{
                    formatter =  DateTimeFormat.forPattern("EEE, MMM d - hh:mm a");
                }
            }

            else if( format[0] == 'y' && format[1] == 'M' && format[2] == 'd' ){
                if ( DateFormat.is24HourFormat(context.getApplicationContext())) {
                    formatter =  DateTimeFormat.forPattern("EEE, MMM d - HH:mm");
                }
                else{
                    formatter =  DateTimeFormat.forPattern("EEE, MMM d - hh:mm a");
                }
            }
            else{
                // Any other order adds the year and always uses a 24-hour clock.
                formatter = DateTimeFormat.forPattern("EEE, d MMM YYYY - HH:mm");
            }
        }
        catch (IllegalArgumentException e){
            // cannot understand help to set date
            if( DateFormat.is24HourFormat(context.getApplicationContext())){
                formatter =  DateTimeFormat.forPattern("EEE, d MMM - HH:mm");
            }
            else{
                formatter =  DateTimeFormat.forPattern("EEE, d MMM - hh:mm a");
            }
        }

        // The formatter has no zone, so it prints in the device's default zone;
        // "2016-03-04T18:30:00Z" on a UTC, day-first, 24-hour device gives "Fri, 4 Mar - 18:30".
        return formatter.print(getMillis(date));
    }

    public static String convertGoogleFormat(String date) {
        // Turns "2016-03-04" into "04/03/2016"; text with fewer than three dash-separated parts
        // throws ArrayIndexOutOfBoundsException.
        return date.split("-")[2] + "/" + date.split("-")[1] + "/" + date.split("-")[0];
    }


}
