/*
 * Walks a teacher through adding a note from the notes list. It checks the empty list first, then
 * the record the server stored, then the single row shown on return, and finally the detail screen
 * that row opens. The form steps and the cell reader come from RemarkNoteSteps.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONObject;
import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

public class NoteListActivityTest extends RemarkNoteSteps {

    @Test
    public void addedNoteIsListedOnReturnAndOpensInDetail() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(dashboardRow(main, 5).findViewById(R.id.txt_history));
        Activity list = next();
        settle();
        // With no notes yet, the list screen shows txt_no_data.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_data).getVisibility());

        click(list, R.id.imgv_add);
        Activity add = next();
        settle();
        pickClass(add);
        type(add, R.id.edt_tilte_hw, "Unit test");
        type(add, R.id.edt_description, "Chapters 1 to 3");
        assertEquals("Note added successfully", submit(add));
        // The stored note is read straight from the server's data, so the class and teacher ids
        // sent with the form are checked, not just what the screen shows.
        JSONObject stored = SchoolServer.data().getJSONArray("notes").getJSONObject(0);
        assertEquals("12", stored.getString("class_id"));
        assertEquals("1", stored.getString("teacher_id"));
        // Confirming the success dialog before back() is what returns to the list, which then
        // reloads.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        back();
        settle();

        ListView notes = list.findViewById(R.id.lst_student);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("Unit test", cell(notes, 0, R.id.txt_title));
        clickRow(notes, 0);
        Activity detail = next();
        assertEquals("Unit test", text(detail, R.id.txt_title_main));
        assertEquals("Chapters 1 to 3", text(detail, R.id.txt_desc_value));
        assertEquals("11 - A", text(detail, R.id.txt_cls_value));
        // The date shown is today's, in the format Utility.getCurrentDate1 gives.
        assertEquals(Utility.getCurrentDate1(), text(detail, R.id.txt_title));
        synchronized (SchoolServer.class) {
            // The list reloads on return; a tap on its old row before the server answers finds no row.
            press((ListView) back().findViewById(R.id.lst_student), 0);
        }
        settle();
    }
}
