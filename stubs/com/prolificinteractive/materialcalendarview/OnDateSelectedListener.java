package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in (see MaterialCalendarView): told when the user picks a date.
 */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
