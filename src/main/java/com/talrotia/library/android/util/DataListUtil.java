/*
 * Builds lists of free calendar dates. getPastDates parses a yyyyMMdd start date and steps back
 * one day at a time, across month and year boundaries, using its own month-length table plus a
 * leap-year check. It keeps each date, rendered by formatDate as yyyy-MM-dd, that the occupied
 * list lacks.
 */
package com.talrotia.library.android.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class DataListUtil {

    /**
     * Month is zero-based, so one is added before padding to two digits; (2024, 1, 9) gives
     * "2024-02-09", and any exception yields the empty string.
     */
    private static String formatDate(int year, int month, int day) {
        String result = "";
        try {
            NumberFormat format = new DecimalFormat("00");
            String monthText = format.format(month + 1);
            String dayText = format.format(day);
            if (!(monthText == null || monthText.trim().equals(""))) {
                return Integer.toString(year) + "-" + monthText + "-" + dayText;
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Walks back day by day from date (yyyyMMdd) and collects up to maxCount
    // yyyy-MM-dd dates that are not in occupiedDates.
    public static List getPastDates(String date, List occupiedDates, int maxCount) {
        List availableDates = new ArrayList();
        // A null or empty occupied list also returns an empty result.
        if (date == null || date.isEmpty() || occupiedDates == null || occupiedDates.isEmpty()) {
            return availableDates;
        }
        int[] dayOfMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        try {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(4, 6)) - 1;
            int day = Integer.parseInt(date.substring(6, 8));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(year, month, day);
            int daysInMonth = dayOfMonth[month];
            if (calendar.isLeapYear(year) && month == 1) {
                daysInMonth++;
            }
            // count starts at 1, so at most maxCount dates are added, and a maxCount below 1
            // returns an empty list. Example: 20240301, occupied [2024-03-01], maxCount 2 skips
            // March 1, moves to a 29-day February and returns [2024-02-29, 2024-02-28].
            int count = 1;
            while (count <= maxCount) {
                // A start day past the month's end, as in 20230231, fails at once, so scanning
                // begins at the previous month's last day.
                while (1 <= day && day <= daysInMonth && count <= maxCount) {
                    String formatted = formatDate(year, month, day);
                    if (!occupiedDates.contains(formatted)) {
                        availableDates.add(formatted);
                        count++;
                    }
                    day--;
                }
                if (count > maxCount) {
                    break;
                }
                month--;
                if (month >= 0) {
                    daysInMonth = dayOfMonth[month];
                } else {
                    year--;
                    month = 11;
                    daysInMonth = dayOfMonth[11];
                }
                if (calendar.isLeapYear(year) && month == 1) {
                    daysInMonth++;
                }
                day = daysInMonth;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return availableDates;
    }
}
