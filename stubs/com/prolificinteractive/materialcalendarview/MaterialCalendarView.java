package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

/**
 * Stand-in for material-calendarview 2.x, whose registry holds only the older 1.4.3: the platform
 * CalendarView behind the members the app calls.
 */
public class MaterialCalendarView extends CalendarView {

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedDate(LocalDate date) {
        setDate(date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    public void setOnDateChangedListener(final OnDateSelectedListener listener) {
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // The platform CalendarView reports only new selections, so selected is always
                // true in this stub, whereas the library passes false when a date is deselected.
                listener.onDateSelected(MaterialCalendarView.this, new CalendarDay(LocalDate.of(year, month + 1, dayOfMonth)), true);
            }
        });
    }
}
