/*
 * Tests the Previous tab of the homework list. Choosing a class and a subject opens a calendar
 * screen that circles the days holding homework for that pair. Picking a circled day lists its
 * homework and opens its detail. It also checks that a missing class or subject brings an error
 * dialog and starts nothing. The view helper makes the choice on the tab, and calendar waits for
 * the started screen and returns it.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.elriLin.R;
import com.elriLin.global.Utility;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;

import static org.junit.Assert.*;

public class PreviousHomeworkActivityTest extends HomeworkDriver {

    @Test
    public void calendarCirclesTheClassAndSubjectsHomeworkAndListsAPickedDay() throws Exception {
        Activity list = homeworkList();
        list = addFromList(list, 1, 2, "Algebra", null, 0);   // 11 - A, Mathematics
        list = addFromList(list, 2, 1, "Optics", null, 0);    // another subject
        list = addFromList(list, 1, 1, "Geometry", null, 1);  // another class
        Activity previous = calendar(list, 1, 1);
        MaterialCalendarView calendar = previous.findViewById(R.id.mtrl_cal);
        CalendarDay algebra = CalendarDay.from(daysAgo(2));
        // Moving to Algebra's month first makes its day cell exist even when two days ago falls in
        // the previous month.
        calendar.setCurrentDate(algebra);
        assertNotNull(circle(cell(previous, algebra)));
        // Only days with homework for the chosen pair get a circle; the following day has none.
        assertNull(circle(cell(previous, CalendarDay.from(daysAgo(1)))));

        click(cell(previous, algebra));
        // Picking the day sets the title to that date in Utility.inputFormate2's format.
        assertEquals(Utility.inputFormate2.format(daysAgo(2).getTime()), text(previous, R.id.txt_title));
        ListView rows = previous.findViewById(R.id.lstv_hw);
        // Exactly one homework of the chosen pair falls on that day.
        assertEquals(1, rows.getAdapter().getCount());
        clickRow(rows, 0);
        Activity detail = next();
        assertEquals("Algebra", text(detail, R.id.txt_title_main));
        assertEquals("11 - A", text(detail, R.id.txt_cls_value));
    }

    @Test
    public void classAndSubjectAreRequiredAndAPairWithoutHomeworkShowsNoEvent() {
        Activity list = homeworkList();
        view(list, 0, 0);
        // Class position 0 draws the class error, and with a class chosen, subject position 0
        // draws the subject error.
        assertEquals(string(R.string.err_select_class), dialogMessage());
        view(list, 1, 0);
        assertEquals(string(R.string.err_select_subject), dialogMessage());
        // Neither failed attempt started another screen.
        assertNull(startedIntent());

        Activity previous = calendar(list, 1, 2);
        // Before a day is picked, the title shows today's date and, for a pair without homework,
        // txt_no_event replaces the list.
        assertEquals(Utility.getCurrentDate1(), text(previous, R.id.txt_title));
        assertEquals(View.VISIBLE, previous.findViewById(R.id.txt_no_event).getVisibility());
        assertEquals(View.GONE, previous.findViewById(R.id.lstv_hw).getVisibility());
    }

    /** On the Previous tab, chooses class and subject by spinner position and taps View. */
    private void view(Activity list, int classPosition, int subjectPosition) {
        ((SmartTabLayout) list.findViewById(R.id.tab_pager)).getTabAt(1).performClick();
        ((Spinner) list.findViewById(R.id.spinner_class)).setSelection(classPosition);
        ((Spinner) list.findViewById(R.id.spinner_subject)).setSelection(subjectPosition);
        // The selections are made through setSelection, so the positions index whatever each
        // spinner lists; the tab at index 1 is the Previous tab.
        click(list, R.id.txt_view);
    }

    private Activity calendar(Activity list, int classPosition, int subjectPosition) {
        view(list, classPosition, subjectPosition);
        // The View tap may start the calendar screen later, so the helper waits until an intent
        // has been started before next() takes it.
        waitFor("the calendar", () -> startedIntent() != null);
        return next();
    }
}
