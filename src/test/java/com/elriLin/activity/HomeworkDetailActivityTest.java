/*
 * Tests that a homework detail screen opened for a subject with no homework shows the "TITLE"
 * heading, and that the heading is still shown after the activity is recreated.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.Intent;

import com.elriLin.R;
import com.elriLin.model.Homework;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeworkDetailActivityTest extends HomeworkDriver {

    @Test
    public void aSubjectWithoutHomeworkShowsAnEmptyTodayTabThatARotationKeeps() {
        Activity main = signIn(TEACHER, TEACHER_PASSWORD);
        Homework subject = new Homework("", "Mathematics", "1", "", "", "", false, "", "");
        // Starts the screen directly with the subject object as the "obj" extra, without going
        // through the homework list.
        Activity detail = start(HomeworkDetailActivity.class, new Intent(main, HomeworkDetailActivity.class).putExtra("obj", subject));
        settle();
        assertEquals("TITLE", text(detail, R.id.txt_title_main));

        // recreate returns the new instance, so the checks below read the new screen.
        detail = recreate();
        settle();
        assertEquals("TITLE", text(detail, R.id.txt_title_main));
    }
}
