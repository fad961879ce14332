/*
 * Tests the course edit form: it opens filled with the stored title, subject and class, and an
 * edited title is sent to the server and shown in the refreshed course list.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.widget.Spinner;

import com.elriLin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CourseUpdateActivityTest extends CourseFlow {

    @Test
    public void editedCourseIsStoredAndTheListShowsIt() throws Exception {
        newCourse("Algebra", 0);
        back();
        click(row(courseList(), 0).findViewById(R.id.imgv_edit));
        Activity form = next();

        assertEquals("Algebra", text(form, R.id.edt_tilte_hw));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner_student)).getSelectedItemPosition());
        assertEquals("11 - A", text(form, R.id.txt_class)); // class 12 only, though "12" contains "1"
        type(form, R.id.edt_tilte_hw, "Geometry");
        click(form, R.id.txt_submit);
        answer();

        Activity list = back();
        settle();
        assertEquals("Geometry", text(row(list, 0), R.id.txt_title));
        // The form sends class ids, not the row text; row 0 is class id "12".
        assertEquals("[\"12\"]", stored("courses").get("class_ids").toString());
    }
}
