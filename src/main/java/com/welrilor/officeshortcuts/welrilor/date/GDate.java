/*
 * Holds one moment as both a Date and a Calendar kept in step, and formats or shifts it.
 * Constructors set it to the current time or parse text in the default locale, and throw
 * IllegalArgumentException on bad input. Every add or set goes through the calendar and then
 * copies its time back into currentDate, so the two stay equal. Each getter puts a new
 * SimpleDateFormat into the shared dateFormat field before formatting.
 */
package com.welrilor.officeshortcuts.welrilor.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GDate {

    /**
     * Every formatter reads this value; after each change it must match the calendar's time.
     */
    private Date currentDate;
    private final Calendar calendar;
    /**
     * Replaced by every format or parse call, so it only holds the last pattern used.
     */
    private SimpleDateFormat dateFormat;

    public GDate() {
        currentDate = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
    }

    public GDate(String date) {
        // The month is written in full in the default locale, for example "05 March 2020".
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        try {
            currentDate = dateFormat.parse(date);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Not a date: " + date, ex);
        }
        calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
    }

    /**
     * Builds a pattern from only the parts given, for example year and month without a day parse
     * "March 2020" with pattern "MMMM yyyy".
     */
    public GDate(String Year, String Month, String day) {
        String yearFormat, monthFormat, dayyFormat;

        if (Year == null) {
            yearFormat = "";
            Year = "";
        } else {
            yearFormat = "yyyy";
        }
        if (Month == null) {
            monthFormat = "";
            Month = "";
        } else {
            monthFormat = "MMMM";
        }
        if (day == null) {
            dayyFormat = "";
            day = "";
        } else {
            dayyFormat = "dd";
        }

        // If only the month is null, the input is "05  2020" and the pattern is "dd  yyyy"; both
        // keep the double space, so the literal spaces still line up.
        String date = day + " " + Month + " " + Year;

        String dateFormatter = dayyFormat + " " + monthFormat + " " + yearFormat;

        // Input and pattern are both trimmed; with every part null both are empty and the parse
        // fails.
        dateFormat = new SimpleDateFormat(dateFormatter.trim());
        try {
            currentDate = dateFormat.parse(date.trim());
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Not a date: " + date, ex);
        }
        calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
    }

    public String getCustomDate(String format) {
        // Formats without changing the stored date; only dateFormat is replaced.
        dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(currentDate);

    }

    public void setCustomDate(String date, String format) {
        // Parses with the given pattern and moves the calendar to the result, so later add and set
        // calls start from it.
        dateFormat = new SimpleDateFormat(format);
        try {
            currentDate = dateFormat.parse(date);
        } catch (ParseException ex) {
            // The previous date is kept.
            throw new IllegalArgumentException("Not a date: " + date, ex);
        }
        calendar.setTime(currentDate);
    }

    public String getDate() {
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        return dateFormat.format(currentDate);
    }

    public String getYear() {
        dateFormat = new SimpleDateFormat("yyyy");
        return dateFormat.format(currentDate);
    }

    public String getMonth() {
        dateFormat = new SimpleDateFormat("MMMM");
        return dateFormat.format(currentDate);
    }

    public String getDayNumberOfMonth() {
        dateFormat = new SimpleDateFormat("dd");
        return dateFormat.format(currentDate);
    }

    public String getDayOfMonth() {
        dateFormat = new SimpleDateFormat("EEEE");
        return dateFormat.format(currentDate);
    }

    public int getTotalDayCountOfMonth() {
        // The length of the month held, e.g. 29 for February 2020 and 28 for February 2021.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getTime() {
        dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(currentDate);
    }

    public void addMonths(int numberOfMonths) {
        // Calendar.add carries into larger fields and clamps the day, so one month after 31
        // January gives the last day of February.
        calendar.add(Calendar.MONTH, numberOfMonths);
        currentDate = calendar.getTime();
    }

    public void addYears(int numberOfYears) {
        calendar.add(Calendar.YEAR, numberOfYears);
        currentDate = calendar.getTime();
    }

    public void addDays(int numberOfDays) {
        calendar.add(Calendar.DAY_OF_MONTH, numberOfDays);
        currentDate = calendar.getTime();
    }

    public void setDay(int dayNumberOfMonth) {
        // The calendar is lenient by default, so day 0 gives the last day of the previous month
        // and day 32 of January gives 1 February.
        calendar.set(Calendar.DAY_OF_MONTH, dayNumberOfMonth);
        currentDate = calendar.getTime();
    }
    
    public void setWeekDay(int day) {
        // Takes a Calendar.DAY_OF_WEEK value (SUNDAY is 1, SATURDAY is 7) and moves within the
        // current week, whose first day depends on the locale.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        currentDate = calendar.getTime();
    }


    public void minusDay() {
        // Same effect as addDays(-1).
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        currentDate = calendar.getTime();
    }

    public long getDays() {
        // Milliseconds since the epoch for the held moment, as Date.getTime gives; it is not a
        // count of days.
        return currentDate.getTime();
    }
}
