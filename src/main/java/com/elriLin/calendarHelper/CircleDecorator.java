package com.elriLin.calendarHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Puts the given drawable behind each of the given days.
 */
public class CircleDecorator implements DayViewDecorator {
    HashSet<CalendarDay> dates;
    Drawable drawable;

    public CircleDecorator(Context context, Collection<CalendarDay> dates, Drawable drawable) {
        // The days are copied, so later changes to the caller's list do not affect this decorator.
        this.dates = new HashSet<>(dates);
        this.drawable = drawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Days match by CalendarDay equality, so any instance for the same date is decorated, not
        // just the one passed in.
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
