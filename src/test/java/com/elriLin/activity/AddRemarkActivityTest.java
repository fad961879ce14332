/*
 * Checks the add-remark form. The first test, from drawer row 6, sets the date, fills an
 * appreciation remark for the class's students and checks each stored field. It also checks that
 * OK on the success dialog closes the form. The second, from dashboard row 4, checks that a
 * missing student, an empty title and an empty description are refused in that order.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.elriLin.R;

import org.json.JSONObject;
import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddRemarkActivityTest extends RemarkNoteSteps {

    @Test
    public void remarkIsStoredForTheChosenStudents() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow(main.findViewById(R.id.lstview_menu), 6);
        Activity add = next();
        settle();
        click(add, R.id.txt_date);
        ((DatePickerDialog) dialog()).updateDate(2026, 2, 5);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("05-03-2026", text(add, R.id.txt_date));
        fillRemark(add, "Science fair", true);
        // The chosen students are listed as "id - name", joined by commas in id order.
        assertEquals("1 - Aarav Patel,2 - Diya Shah,3 - Kabir Joshi", text(add, R.id.txt_student));

        assertEquals("Remark added successfully", submit(add));
        JSONObject stored = SchoolServer.data().getJSONArray("remarks").getJSONObject(0);
        assertEquals("Science fair", stored.getString("title"));
        assertEquals("appreciation", stored.getString("type"));
        // The class picked by fillRemark is stored as class id "12".
        assertEquals("12", stored.getString("class_id"));
        assertEquals("[\"1\",\"2\",\"3\"]", stored.getJSONArray("student_ids").toString());
        assertEquals("1", stored.getString("teacher_id"));
        assertEquals("2026-03-05", stored.getString("date"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
    }

    @Test
    public void noStudentEmptyTitleOrDescriptionIsRefused() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(dashboardRow(main, 4).findViewById(R.id.ll_sub_main));
        Activity add = next();
        settle();
        // A class is picked but no students, so the student check is the first to fail.
        pickClass(add);
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_select_student), dialogMessage());

        chooseAllStudents(add);
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_title), dialogMessage());

        type(add, R.id.edt_tilte_hw, "Science fair");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_desc), dialogMessage());
        assertEquals(0, SchoolServer.data().getJSONArray("remarks").length());
    }
}
