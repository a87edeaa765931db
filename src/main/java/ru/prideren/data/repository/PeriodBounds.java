package ru.prideren.data.repository;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * The current study period: the calendar week (Monday to Sunday) holding today in the device's
 * time zone. Ranges are start inclusive, end exclusive, as dates without a time.
 */
class PeriodBounds {

    /** This week's Monday and the next Monday. */
    static Pair<DateTime, DateTime> currentRange() {
        return Pair.create(getStart(), getEnd());
    }

    static DateTime getStart() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        // date4j numbers the week days from Sunday = 1, so Monday is 2.
        return today.minusDays((today.getWeekDay() + 5) % 7);
    }

    static DateTime getEnd() {
        return getStart().plusDays(7);
    }

    /** Every day from start up to, not including, end. */
    static Iterable<DateTime> daysBetween(DateTime start, DateTime end) {
        List<DateTime> days = new ArrayList<>();
        for (DateTime day = start; day.lt(end); day = day.plusDays(1)) {
            days.add(day);
        }
        return days;
    }
}
