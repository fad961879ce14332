package com.elriLin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the remark, note and timetable tests. */
abstract class RemarkNoteSteps extends AppDriver {

    /** A dashboard row; for the class teacher 4 is remarks, 5 notes. */
    View dashboardRow(MainActivity main, int position) {
        ListView rows = main.findViewById(R.id.lst_dashboard_menu);
        // Built with no recycled view, so the row reflects the adapter's current data.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** The text of view `id` in row `row` of a list. */
    String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Picks class "11 - A" (after the placeholder) in spinner_class. */
    void pickClass(Activity screen) {
        // Selections are reported after a layout pass, which takes a frame; the screen's own
        // first one (the placeholder, which AddRemark also looks up) is let through first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        ((Spinner) screen.findViewById(R.id.spinner_class)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /** Opens the student dialog, ticks "select all" and confirms. */
    void chooseAllStudents(Activity add) {
        click(add, R.id.txt_student);
        Dialog students = dialog();
        click(students.findViewById(R.id.chbx_all));
        click(students.findViewById(R.id.txt_done));
    }

    void fillRemark(Activity add, String title, boolean appreciation) {
        pickClass(add);
        // A selection can be reported more than once, and each report looks the students up
        // again, replacing the list; the form is filled once the list has stopped changing.
        final AddRemarkActivity screen = (AddRemarkActivity) add;
        // One-element arrays let the lambda keep its state from one poll to the next.
        final Object[] first = {null};
        final long[] since = {0};
        waitFor("the class's students", () -> {
            Object now = screen.studentArrayList.isEmpty() ? null : screen.studentArrayList.get(0);
            // Compared by reference, so a rebuilt list counts as a change even when it holds the
            // same students.
            if (now != first[0]) {
                first[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // Done once all 3 students of the class have stayed unchanged for more than 300 ms of
            // wall-clock time.
            return screen.studentArrayList.size() == 3 && System.currentTimeMillis() - since[0] > 300;
        });
        chooseAllStudents(add);
        type(add, R.id.edt_tilte_hw, title);
        type(add, R.id.edt_description, "Seen in class today");
        click(add, appreciation ? R.id.rb_appriciation : R.id.rb_complaints);
    }

    /** Submits the form and returns the message of the dialog the server's answer brings. */
    String submit(Activity add) {
        // The dialog open before the tap is noted, so that only a newer AlertDialog counts as the
        // answer.
        Dialog before = dialog();
        click(add, R.id.txt_submit);
        waitFor("the server's answer", () -> dialog() != before && dialog() instanceof AlertDialog);
        settle();
        return dialogMessage();
    }
}
