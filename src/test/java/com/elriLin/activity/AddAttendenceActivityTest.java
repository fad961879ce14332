/*
 * Two runs from sign-in to attendance against the school server's data, which each test edits
 * before signing in so the app loads the changed rows. The first marks two of three students
 * absent, one by switch and one by a searched row, confirms, checks what the server stored, and
 * then finds today circled and refused from the drawer. The second makes one student record
 * incomplete and checks that the screen offers a retry instead of part of the class, which
 * succeeds once the record is whole again.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AddAttendenceActivityTest extends AppDriver {

    @Test
    public void classTeacherTakesTodaysAttendanceFromTheDashboard() throws Exception {
        // Roll numbers 11-13, unlike the ids 1-3.
        JSONArray students = SchoolServer.data().getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            // Prefixing "1" turns roll number "3" into "13", so the later search for "13" finds
            // that student only through its roll number.
            students.getJSONObject(i).put("roll_number", "1" + students.getJSONObject(i).getString("roll_number"));
        }
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        // getView builds a new row for the first tile; its ll_sub_main view is the one that takes
        // the click.
        click(dashboard.getAdapter().getView(0, null, dashboard).findViewById(R.id.ll_sub_main));
        Activity choose = next();
        settle();
        click(choose, R.id.txt_next);

        Activity add = next();
        ListView rows = add.findViewById(R.id.lst_attend);
        assertCounts(add, "3", "0");
        // Roll no. 12 by the switch, roll no. 13 by tapping its row after searching for it.
        click(row(rows, 1).findViewById(R.id.switch_ap));
        assertCounts(add, "2", "1");
        type(add, R.id.edt_search, "13");
        waitFor("the search", () -> rows.getAdapter().getCount() == 1);
        click(row(rows, 0));
        assertCounts(add, "1", "2");
        type(add, R.id.edt_search, "");
        // Clearing the search brings back all three rows before Done, so the summary covers the
        // whole class.
        waitFor("the whole class", () -> rows.getAdapter().getCount() == 3);

        click(add, R.id.txt_done);
        assertEquals(string(R.string.TotalAbsentStudents) + " : 2\n" + string(R.string.TotalPresentStudent) + " : 1", dialogMessage());
        clickDialog(BUTTON_POSITIVE);
        waitFor("the server's answer", () -> dialogMessage().equals("Attendance added successfully"));
        JSONObject stored = SchoolServer.data().getJSONArray("attendance").getJSONObject(0);
        // Ids 2 and 3 are the students with roll numbers 12 and 13, and the date must be today's
        // as the app formats it.
        assertEquals(Utility.getCurrentDate() + " [\"2\",\"3\"]", stored.getString("date") + " " + stored.get("absent_ids"));

        clickDialog(BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        // Both add and choose finished themselves, so two backs land on the same MainActivity
        // instance.
        back();
        assertTrue(choose.isFinishing());
        assertEquals(main, back());

        // From the drawer the day is now circled and refused.
        clickRow(main.findViewById(R.id.lstview_menu), 2);
        choose = next();
        settle();
        // A non-null custom background means a decorator circled today's cell.
        assertNotNull(circle(cell(choose, CalendarDay.today())));
        click(choose, R.id.txt_next);
        assertEquals(string(R.string.att_alrdy_done), ShadowToast.getTextOfLatestToast());
        assertNull(startedIntent());
    }

    @Test
    public void aStudentRecordMissingAFieldOffersATryAgainInsteadOfPartOfTheClass() throws Exception {
        JSONObject student = SchoolServer.data().getJSONArray("students").getJSONObject(1);
        String father = (String) student.remove("father_name");
        ListView dashboard = signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lst_dashboard_menu);
        click(dashboard.getAdapter().getView(0, null, dashboard).findViewById(R.id.ll_sub_main));
        Activity choose = next();
        settle();
        click(choose, R.id.txt_next);
        Activity add = next();
        waitFor("the try-again offer", () -> dialog() != null && dialog().isShowing());
        assertEquals(string(R.string.try_again_server), dialogMessage());

        student.put("father_name", father);
        // The record is restored first, so the retry reached by the negative button loads all
        // three students as present.
        clickDialog(BUTTON_NEGATIVE);
        settle();
        assertCounts(add, "3", "0");
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void assertCounts(Activity add, String present, String absent) {
        assertEquals(present, text(add, R.id.txt_present));
        assertEquals(absent, text(add, R.id.txt_absent));
    }
}
