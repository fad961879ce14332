/*
 * Checks that the attendance date screen, opened from drawer row 2, has no calendar cell for
 * tomorrow. Tapping today's cell sets the title to today in Utility.inputFormate2 form.
 */
package com.elriLin.activity;

import android.app.Activity;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChooseDateActivityTest extends AppDriver {

    @Test
    public void aFutureDayIsNotOffered() throws Exception {
        clickRow(signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lstview_menu), 2);
        Activity choose = next();
        settle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // find returns null when the calendar has no cell for the given day.
        assertNull(find(choose.findViewById(R.id.mtrl_cal), CalendarDay.from(tomorrow)));
        click(cell(choose, CalendarDay.today()));
        assertEquals(Utility.inputFormate2.format(Calendar.getInstance().getTime()), text(choose, R.id.txt_title));
    }
}
