/*
 * Checks the course form, opened from drawer row 5. The first test adds a course and checks the
 * chapter form that follows and the stored record. It then adds a second course to check that
 * class ticks do not carry over from the earlier form. The second test checks that subject, class
 * and title are refused in that order before any request goes out.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.elriLin.R;

import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddCourseActivityTest extends CourseFlow {

    @Test
    public void addedCourseIsStoredAndItsChapterFormOpens() throws Exception {
        // Class rows 0 and 1 are ticked, which the server stores as class ids "12" and "1" in that
        // order.
        Activity chapterForm = newCourse("Algebra", 0, 1);

        assertTrue(chapterForm instanceof AddChapterActivity);
        assertEquals("1", chapterForm.getIntent().getStringExtra("id"));
        assertEquals("{\"id\":\"1\",\"teacher_id\":\"1\",\"subject_id\":\"1\",\"class_ids\":[\"12\",\"1\"],\"title\":\"Algebra\"}",
                stored("courses").toString());

        // The next course starts with no class ticked.
        back();
        clickRow((ListView) main.findViewById(R.id.lstview_menu), 5);
        Activity form = next();
        ((Spinner) form.findViewById(R.id.spinner_student)).setSelection(1);
        // Only row 1 is ticked, so the second course must store just ["1"]; a carried-over tick on
        // row 0 would add "12".
        pickClasses(form, 1);
        type(form, R.id.edt_tilte_hw, "Mechanics");
        click(form, R.id.txt_submit);
        answer();
        // Index 1 is the second course, the one just added.
        assertEquals("[\"1\"]", SchoolServer.data().getJSONArray("courses").getJSONObject(1).get("class_ids").toString());
    }

    @Test
    public void subjectClassAndTitleAreCheckedInThatOrderBeforeSending() throws Exception {
        main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow((ListView) main.findViewById(R.id.lstview_menu), 5);
        Activity form = next();

        click(form, R.id.txt_submit);
        // Spinner position 0 counts as no subject, which is why the next step selects position 1.
        assertEquals(string(R.string.err_select_subject), dialogMessage());
        ((Spinner) form.findViewById(R.id.spinner_student)).setSelection(1);
        click(form, R.id.txt_submit);
        assertEquals(string(R.string.err_select_class), dialogMessage());
        pickClasses(form, 0);
        // A title of a single space is refused like an empty one.
        type(form, R.id.edt_tilte_hw, " ");
        click(form, R.id.txt_submit);
        assertEquals(string(R.string.err_title), dialogMessage());
        // Every refusal stops on the screen, so the courses array stays empty.
        assertEquals(0, count("courses"));
    }
}
