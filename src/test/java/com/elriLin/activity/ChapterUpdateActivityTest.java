/*
 * Adds a course and chapter, opens the chapter's edit form from the course detail, changes the
 * title and checks that the server and the reloaded detail show it. While the server's answer is
 * held back, it also taps the detail's first row and then the course list's first row, both of
 * which are reloading.
 */
package com.elriLin.activity;

import android.app.Activity;

import com.elriLin.R;

import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

public class ChapterUpdateActivityTest extends CourseFlow {

    @Test
    public void editedChapterIsStoredAndTheDetailShowsIt() throws Exception {
        newChapter(newCourse("Algebra", 0), "Equations");
        back();
        Activity detail = courseDetail();
        click(chapterRow(detail, 0).findViewById(R.id.imgv_edit));
        Activity form = next();

        // The edit form opens with the chapter's stored description already filled in.
        assertEquals("Equations notes", text(form, R.id.edt_description));
        type(form, R.id.edt_tilte_hw, "Inequalities");
        click(form, R.id.txt_submit);
        answer();
        synchronized (SchoolServer.class) {
            // The detail reloads; a tap on its old row before the server answers finds no row.
            back();
            // press targets group 0 of the expandable list while its data is being replaced.
            press(detail.findViewById(R.id.expnd_lstv), 0);
        }
        settle();

        // After settling, the reloaded first group shows the new title.
        assertEquals("Inequalities", text(chapterRow(detail, 0), R.id.txt_title));
        assertEquals("Inequalities", stored("chapters").getString("title"));
        synchronized (SchoolServer.class) {
            // So does the course list below it.
            press(back().findViewById(R.id.lst_student), 0);
        }
        settle();
    }
}
