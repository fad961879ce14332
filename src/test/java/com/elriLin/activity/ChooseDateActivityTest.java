package com.elriLin.activity;

import android.app.Activity;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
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
}
