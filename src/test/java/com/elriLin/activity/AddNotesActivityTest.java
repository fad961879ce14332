/*
 * Checks that the add-notes form, opened from drawer row 7, refuses a missing class, then an empty
 * title, then an empty description. Each refusal is a dialog message, and the server's notes array
 * stays empty.
 */
package com.elriLin.activity;

import android.app.Activity;

import com.elriLin.R;

import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

public class AddNotesActivityTest extends RemarkNoteSteps {

    @Test
    public void noClassEmptyTitleOrDescriptionIsRefused() throws Exception {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow(main.findViewById(R.id.lstview_menu), 7);
        Activity add = next();
        // settle lets the form finish loading before the first submit.
        settle();
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_select_class), dialogMessage());

        pickClass(add);
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_title), dialogMessage());

        type(add, R.id.edt_tilte_hw, "Unit test");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_desc), dialogMessage());
        assertEquals(0, SchoolServer.data().getJSONArray("notes").length());
    }
}
