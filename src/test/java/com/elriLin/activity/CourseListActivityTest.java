/*
 * Tests the teacher's course list. A course with one chapter and one video lesson shows its title,
 * subject, class and a lesson count of "1". With no courses, the no-data text replaces the list. A
 * deleted course disappears from the list and from the server's courses table.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.elriLin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CourseListActivityTest extends CourseFlow {

    @Test
    public void listShowsTheTeachersCoursesWithTheirLessonCounts() {
        // Builds the whole chain course → chapter → lesson so the row has one lesson to count.
        newLesson(newChapter(newCourse("Algebra", 0), "Equations"), "Linear");

        View row = row(courseList(), 0);
        assertEquals("Algebra", text(row, R.id.txt_title));
        assertEquals("Mathematics", text(row, R.id.txt_subject));
        assertEquals("11 - A", text(row, R.id.txt_class));
        assertEquals("1", text(row, R.id.txt_lession));
        assertEquals(string(R.string.Lesson), text(row, R.id.txt_lession_title));
    }

    @Test
    public void emptyListShowsTheNoDataText() {
        main = signIn(TEACHER, TEACHER_PASSWORD);
        // main was set by the sign-in just above, because courseList reads it.
        Activity list = courseList();

        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_data).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lst_student).getVisibility());
    }

    @Test
    public void deletedCourseLeavesTheServerAndTheList() throws Exception {
        newCourse("Algebra", 0);
        // Leaves the chapter form to return to the main screen before the course list is opened.
        back();
        Activity list = courseList();

        click(row(list, 0).findViewById(R.id.imgv_delete));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The delete completes asynchronously, so the test waits for the list to empty before
        // checking the server.
        waitFor("the delete", () -> ((ListView) list.findViewById(R.id.lst_student)).getCount() == 0);
        assertEquals(0, count("courses"));
    }
}
