/*
 * Adds an appreciation remark through the form and then records on the server that one student has
 * viewed it. It then opens the remark from the appreciations tab and checks the detail screen's
 * text, its read and unread counts, and the student list behind ll_view.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.elriLin.R;

import org.json.JSONObject;
import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

public class RemarksDetailActivityTest extends RemarkNoteSteps {

    @Test
    public void rowShowsTheRemarkAndWhoHasReadIt() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(dashboardRow(main, 4).findViewById(R.id.txt_history));
        TeacherRemarkActivity remarks = (TeacherRemarkActivity) next();
        settle();
        click(remarks, R.id.imgv_add);
        Activity add = next();
        settle();
        fillRemark(add, "Science fair", true);
        submit(add);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        back();
        settle();
        // Students read remarks in their own app; here the server is told that Diya has.
        String id = SchoolServer.data().getJSONArray("remarks").getJSONObject(0).getString("id");
        // The remark_views entry maps the remark's id to an object keyed by student id, with the
        // time of reading as the value.
        SchoolServer.data().getJSONObject("remark_views").put(id, new JSONObject().put("2", "2026-01-05 09:30:00"));

        // Tab 0 is where a remark filled with appreciation set to true appears.
        clickRow(TeacherRemarkActivityTest.tab(remarks, 0), 0);
        Activity detail = next();
        settle();
        // txt_app shows the same application label that the list gives its first tab.
        assertEquals(string(R.string.application), text(detail, R.id.txt_app));
        assertEquals("Science fair", text(detail, R.id.txt_title_main));
        assertEquals("Seen in class today", text(detail, R.id.txt_desc_value));
        assertEquals("11 - A", text(detail, R.id.txt_cls_value));
        assertEquals("Nirav Mehta", text(detail, R.id.txt_gvnby_value));
        assertEquals("3 " + string(R.string.Students), text(detail, R.id.txt_student_count_h));
        assertEquals("1", text(detail, R.id.txt_view_count_h));
        // Three students with one recorded view give 1 viewed and 3 − 1 = 2 not viewed.
        assertEquals("2", text(detail, R.id.txt_unview_count_h));

        // Tapping ll_view reveals lst_student, which lists all three students; Diya is at row 1.
        click(detail, R.id.ll_view);
        settle();
        ListView students = detail.findViewById(R.id.lst_student);
        assertEquals(View.VISIBLE, students.getVisibility());
        assertEquals(3, students.getAdapter().getCount());
        assertEquals("Diya", cell(students, 1, R.id.txt_name));
    }
}
