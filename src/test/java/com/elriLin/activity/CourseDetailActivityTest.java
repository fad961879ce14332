/*
 * Checks the course detail as an expandable list, with chapters as groups and their lessons as
 * children. One test checks the titles and the lesson detail text. The other deletes the lesson
 * and then the chapter through each row's delete icon and confirm dialog. It waits for each reload
 * and checks that the server's matching array is empty.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.elriLin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CourseDetailActivityTest extends CourseFlow {

    private ExpandableListAdapter groups(Activity detail) {
        // Each check reads the adapter afresh, because the detail replaces its data when it
        // reloads.
        return ((ExpandableListView) detail.findViewById(R.id.expnd_lstv)).getExpandableListAdapter();
    }

    @Test
    public void detailShowsChaptersAsGroupsAndTheirLessonsAsChildren() {
        newLesson(newChapter(newCourse("Algebra", 0), "Equations"), "Linear");
        Activity detail = courseDetail();

        assertEquals(1, groups(detail).getGroupCount());
        assertEquals("Equations", text(chapterRow(detail, 0), R.id.txt_title));
        assertEquals(1, groups(detail).getChildrenCount(0));
        assertEquals("Linear", text(lessonRow(detail, 0, 0), R.id.txt_title));
        assertEquals("40 min", text(lessonRow(detail, 0, 0), R.id.txt_detail));
    }

    @Test
    public void deletedLessonAndChapterLeaveTheServerAndTheDetail() throws Exception {
        newLesson(newChapter(newCourse("Algebra", 0), "Equations"), "Linear");
        Activity detail = courseDetail();

        click(lessonRow(detail, 0, 0).findViewById(R.id.imgv_delete));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the lesson is deleted, the chapter group stays but has no children.
        waitFor("the reload", () -> groups(detail).getGroupCount() == 1 && groups(detail).getChildrenCount(0) == 0);
        assertEquals(0, count("lessons"));
        click(chapterRow(detail, 0).findViewById(R.id.imgv_delete));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only chapter leaves the list with no groups at all.
        waitFor("the delete", () -> groups(detail).getGroupCount() == 0);
        assertEquals(0, count("chapters"));
    }
}
