package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ChooseDateActivityTest extends AppDriver {

    @Test
    public void aFutureDayIsRefused() throws Exception {
        clickRow(signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lstview_menu), 2);
        Activity choose = next();
        settle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        click(cell(choose, CalendarDay.from(tomorrow)));
        assertEquals(Utility.inputFormate2.format(tomorrow.getTime()), text(choose, R.id.txt_title));
        click(choose, R.id.txt_next);
        assertEquals(string(R.string.att_for_current_day), ShadowToast.getTextOfLatestToast());
        assertNull(startedIntent());
    }

    /** The shown calendar cell (the library's DayView) of the day. */
    static View cell(Activity screen, CalendarDay day) throws Exception {
        View cell = find(screen.findViewById(R.id.mtrl_cal), day);
        assertNotNull(cell);
        return cell;
    }

    private static View find(View view, CalendarDay day) throws Exception {
        if (view.getClass().getSimpleName().equals("DayView") && view.isShown()) {
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(view)) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The background a decorator put behind the cell, or null. */
    static Object circle(View cell) throws Exception {
        Field background = cell.getClass().getDeclaredField("customBackground");
        background.setAccessible(true);
        return background.get(cell);
    }
}
