/*
 * Drives the chapter form through the shared course steps in two tests. The first adds a course,
 * goes back to the course list and opens the chapter form from that course's row. It then checks
 * the lesson form that follows and the chapter record the server stored. The second checks that
 * the form refuses an empty title and then an empty description, and that nothing is stored.
 */
package com.elriLin.activity;

import android.app.Activity;

import com.elriLin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddChapterActivityTest extends CourseFlow {

    @Test
    public void chapterAddedFromACourseRowIsStoredAndItsLessonFormOpens() throws Exception {
        newCourse("Algebra", 0);
        back();
        click(row(courseList(), 0).findViewById(R.id.ll_add_chapter));
        Activity lessonForm = newChapter(next(), "Equations");

        assertTrue(lessonForm instanceof AddLessonActivity);
        // The new lesson form receives both ids as string extras; the first course and the first
        // chapter stored each get id "1".
        assertEquals("1", lessonForm.getIntent().getStringExtra("courseId"));
        assertEquals("1", lessonForm.getIntent().getStringExtra("chapterId"));
        assertEquals("{\"id\":\"1\",\"course_id\":\"1\",\"teacher_id\":\"1\",\"title\":\"Equations\",\"description\":\"Equations notes\"}",
                stored("chapters").toString());
    }

    @Test
    public void titleThenDescriptionAreCheckedBeforeSending() throws Exception {
        // newCourse hands back the chapter form that opens after the course is saved, so the
        // checks below run on that form.
        Activity form = newCourse("Algebra", 0);

        click(form, R.id.txt_submit);
        assertEquals(string(R.string.err_title), dialogMessage());
        type(form, R.id.edt_tilte_hw, "Equations");
        click(form, R.id.txt_submit);
        assertEquals(string(R.string.err_desc), dialogMessage());
        // Both refusals happen on the screen, so the server never receives a chapter.
        assertEquals(0, count("chapters"));
    }
}
