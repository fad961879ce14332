/*
 * Tests the homework list. An empty list shows the no-homework text; two added homeworks are
 * listed newest first with their subject, classes, date and giver. The second test holds the
 * server while the screen is paused and resumed twice, then recreates it, and checks each time
 * that the single homework appears in exactly one row.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.global.Utility;

import org.junit.Test;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

public class HomeworkSelectionActivityTest extends HomeworkDriver {

    @Test
    public void latestTabListsAddedHomeworkNewestFirst() {
        Activity list = homeworkList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_hw).getVisibility());
        assertEquals(string(R.string.no_homework), text(list, R.id.txt_no_hw));

        // Subject position 1, dated one day back, class row 0.
        list = addFromList(list, 1, 1, "Algebra", null, 0);
        // Subject position 2, dated today, class rows 0 and 1, so the row joins both classes: "11
        // - A, 9 - A".
        list = addFromList(list, 2, 0, "Optics", null, 0, 1);
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_hw).getVisibility());
        ListView rows = list.findViewById(R.id.lstv_remark);
        assertEquals(2, rows.getAdapter().getCount());
        // Optics, dated today, comes before Algebra, dated yesterday.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("Optics", field(newest, R.id.txt_title));
        assertEquals("Physics", field(newest, R.id.txt_subject));
        assertEquals("11 - A, 9 - A", field(newest, R.id.txt_class));
        assertEquals(Utility.getCurrentDate1(), field(newest, R.id.txt_date));
        assertEquals(string(R.string.given_by) + ": Nirav Mehta", field(newest, R.id.txt_given_by));
        View older = rows.getAdapter().getView(1, null, rows);
        assertEquals("Algebra", field(older, R.id.txt_title));
        // The older row's date is yesterday, formatted with Utility.inputFormate2.
        assertEquals(Utility.inputFormate2.format(daysAgo(1).getTime()), field(older, R.id.txt_date));
    }

    @Test
    public void aResumeWhileLoadingAndARotationKeepEachRowOnce() {
        Activity list = addFromList(homeworkList(), 1, 1, "Algebra", null, 0);
        synchronized (SchoolServer.class) {
            // The server answers neither fetch until both have been sent.
            pauseAndResume();
            pauseAndResume();
        }
        // Both fetches are answered after the lock is released; settle waits for them.
        settle();
        // Two overlapping fetches still leave one row, not two.
        assertEquals(1, ((ListView) list.findViewById(R.id.lstv_remark)).getAdapter().getCount());

        list = recreate();
        settle();
        assertEquals(1, ((ListView) list.findViewById(R.id.lstv_remark)).getAdapter().getCount());
    }

    private static String field(View row, int id) {
        // Reads a row's text just as text() reads a screen's.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
