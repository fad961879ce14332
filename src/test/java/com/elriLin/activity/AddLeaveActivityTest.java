/*
 * Checks the leave form that a class teacher opens from drawer row 3 or dashboard row 1. The first
 * test picks a student and a date range, checks the day count and submits; it then checks the
 * stored leave and that OK on the success dialog closes the form. The second checks that a missing
 * student and then a blank reason are refused before sending. The third signs in and then stops
 * the server, so the form's own student load fails. It checks the try-again dialog and that a
 * retry fills the student spinner.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import schoolserver.SchoolServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddLeaveActivityTest extends AppDriver {

    @Test
    public void classTeacherAddsALeaveFromTheDrawer() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow(main.findViewById(R.id.lstview_menu), 3);
        Activity add = next();
        ((Spinner) add.findViewById(R.id.spinner_student)).setSelection(2);
        Calendar from = pick(add, R.id.txt_from_date, 1);
        Calendar to = pick(add, R.id.txt_to_date, 3);
        // From one day ahead to three days ahead gives 3 days, because both ends are counted (days
        // 1, 2 and 3).
        assertEquals("Total 3 day of Leave", text(add, R.id.txt_leave_count));
        type(add, R.id.edt_reason, "Family wedding");
        click(add, R.id.txt_submit);

        waitFor("the server's answer", () -> dialog() != null && dialogMessage().equals("Leave added successfully"));
        // By the time the success message shows, no progress dialog is still showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        JSONObject stored = SchoolServer.data().getJSONArray("leaves").getJSONObject(0);
        assertEquals("2", stored.getString("student_id"));
        assertEquals("Family wedding", stored.getString("reason"));
        // Both dates are stored in Utility.inputFormate1 form, computed from the same Calendar
        // objects the picker was set to.
        assertEquals(Utility.inputFormate1.format(from.getTime()), stored.getString("date_from"));
        assertEquals(Utility.inputFormate1.format(to.getTime()), stored.getString("date_to"));
        clickDialog(BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
    }

    @Test
    public void noStudentOrAnEmptyReasonIsRefusedOnTheScreen() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        click(dashboard.getAdapter().getView(1, null, dashboard).findViewById(R.id.ll_sub_main));
        Activity add = next();
        type(add, R.id.edt_reason, "Fever");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_select_student), dialogMessage());

        ((Spinner) add.findViewById(R.id.spinner_student)).setSelection(1);
        // idle lets the main looper run the work queued by the selection before the reason is
        // retyped.
        idle();
        // A reason of only a space is refused like an empty one.
        type(add, R.id.edt_reason, " ");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_reason), dialogMessage());
        assertEquals(0, SchoolServer.data().getJSONArray("leaves").length());
    }

    @Test
    public void aLostTeacherDetailOffersATryAgainThatFillsTheStudents() throws Exception {
        // The dashboard can't use a student record without a father's name, so the form loads
        // the students itself.
        SchoolServer.data().getJSONArray("students").getJSONObject(1).remove("father_name");
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        // The server stops after sign-in, so only the form's own student request fails.
        SchoolServer.stop();
        clickRow(main.findViewById(R.id.lstview_menu), 3);
        Activity add = next();
        waitFor("the try-again offer", () -> dialog() != null && dialog().isShowing());
        assertEquals(string(R.string.try_again_server), dialogMessage());

        SchoolServer.start();
        clickDialog(BUTTON_NEGATIVE);
        settle();
        // After the retry, the student spinner's adapter holds four entries.
        assertEquals(4, ((Spinner) add.findViewById(R.id.spinner_student)).getAdapter().getCount());
    }

    /** Picks the day `days` after today in the date picker opened by the view. */
    private Calendar pick(Activity add, int view, int days) {
        // Only year, month and day of this Calendar reach the picker; it is returned so the caller
        // can format the same day for its checks.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        click(add, view);
        ((DatePickerDialog) dialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickDialog(BUTTON_POSITIVE);
        return day;
    }
}
