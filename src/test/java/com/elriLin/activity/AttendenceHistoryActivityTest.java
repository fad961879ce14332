/*
 * Checks the attendance history screen. A shared helper opens it from dashboard row 0, takes
 * today's attendance from its add button with chosen rows marked absent, and comes back. Tapping
 * today's calendar cell then lists the students stored absent, with present and absent totals.
 * When nobody is absent, the screen shows the no-student text instead.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import schoolserver.SchoolServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AttendenceHistoryActivityTest extends AppDriver {

    @Test
    public void pickingADayListsTheStudentsStoredAbsentWithTheTotals() throws Exception {
        // Row 1 is marked absent, which is Diya Shah among the three students: 2 present, 1
        // absent.
        Activity history = takeTodaysAttendance(1);
        synchronized (SchoolServer.class) {
            // Tapped again before the server answers.
            click(cell(history, CalendarDay.today()));
            click(cell(history, CalendarDay.today()));
        }
        settle();

        ListView absent = history.findViewById(R.id.lst_student);
        // Even after two taps, the absent list holds one row, not a copy per answer.
        assertEquals(1, absent.getAdapter().getCount());
        View row = absent.getAdapter().getView(0, null, absent);
        assertEquals("Diya Shah", ((TextView) row.findViewById(R.id.txt_name)).getText().toString().trim());
        // The summary puts the heading with today's date, then the present total, then the absent
        // total, on three lines, each label followed by " : ".
        assertEquals(string(R.string.Absent_Student_List) + " : " + Utility.getCurrentDate1() + "\n"
                + string(R.string.TotalPresentStudents) + " : 2\n" + string(R.string.TotalAbsentStudent) + " : 1",
                text(history, R.id.txt_student_list));
    }

    @Test
    public void aDayWithNobodyAbsentShowsTheNoStudentText() throws Exception {
        Activity history = takeTodaysAttendance();
        click(cell(history, CalendarDay.today()));
        settle();

        assertEquals(0, ((ListView) history.findViewById(R.id.lst_student)).getAdapter().getCount());
        assertEquals(string(R.string.No_student_is_absent), text(history, R.id.txt_nostudent));
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_nostudent).getVisibility());
        // "+" opens the date screen again, and it stays.
        click(history, R.id.imgv_add);
        assertFalse(next().isFinishing());
    }

    /** Opens the history from the dashboard and takes today's attendance from its add button. */
    private Activity takeTodaysAttendance(int... absentRows) {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        click(dashboard.getAdapter().getView(0, null, dashboard).findViewById(R.id.txt_history));
        Activity history = next();
        settle();

        click(history, R.id.imgv_add);
        Activity choose = next();
        settle();
        click(choose, R.id.txt_next);
        Activity add = next();
        ListView rows = add.findViewById(R.id.lst_attend);
        for (int row : absentRows) {
            click(rows.getAdapter().getView(row, null, rows).findViewById(R.id.switch_ap));
        }
        click(add, R.id.txt_done);
        // The first OK confirms the submit; the second below dismisses the success message.
        clickDialog(BUTTON_POSITIVE);
        waitFor("the server's answer", () -> dialogMessage().equals("Attendance added successfully"));
        clickDialog(BUTTON_POSITIVE);
        back();
        // Two backs leave the attendance and date screens, and the second must land on the history
        // screen that is returned.
        assertEquals(history, back());
        return history;
    }
}
