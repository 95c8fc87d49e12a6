package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/**
 * Stand-in (see MaterialCalendarView): one day of the calendar.
 */
public final class CalendarDay {
    private final LocalDate date;

    CalendarDay(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }
}
