/*
 * Tests the leave flow from the dashboard. A leave added for one student returns to the same list,
 * which then shows one row with the student, today's date and the reason. Opening that row shows a
 * detail screen whose label and value rows are joined and compared in one string.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;

import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

public class LeaveListActivityTest extends AppDriver {

    @Test
    public void storedLeavesAreListedAndARowOpensItsDetail() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        Activity list = openList(main);
        click(list, R.id.imgv_add_leave);
        Activity add = next();
        ((Spinner) add.findViewById(R.id.spinner_student)).setSelection(3);
        type(add, R.id.edt_reason, "Fever");
        click(add, R.id.txt_submit);
        // A dialog may already be open before the answer arrives, so the test waits for this exact
        // success message.
        waitFor("the server's answer", () -> dialog() != null && dialogMessage().equals("Leave added successfully"));
        clickDialog(BUTTON_POSITIVE);
        // Closing the form returns to the same list instance, so the original reference is still
        // valid for the checks below.
        assertEquals(list, back());
        // Lets the list reload with the new leave.
        settle();

        ListView rows = list.findViewById(R.id.lst_student);
        assertEquals(1, rows.getAdapter().getCount());
        String today = Utility.getCurrentDate1();
        // Each value is prefixed with "|", so three fields give "|name|date|reason".
        assertEquals("|Kabir Joshi|" + today + "|Fever", texts(rows, 0, R.id.txt_name, R.id.txt_date, R.id.txt_reason));

        clickRow(rows, 0);
        Activity detail = next();
        assertEquals("Kabir Joshi", text(detail, R.id.txt_name));
        ListView fields = detail.findViewById(R.id.lst_student);
        String shown = "";
        // Concatenates each detail row's label and value in list order, so the assertion below
        // also checks the order of the rows.
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            shown += texts(fields, i, R.id.txt_label, R.id.txt_value);
        }
        assertEquals("|STANDARD|11 - A (Science)|DATE|" + today + "|ROLL NO.|3|ID NO.|GR1003|LEAVE REASON|Fever", shown);
    }

    private Activity openList(MainActivity main) {
        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        // Dashboard card 1's "History" opens LeaveListActivity.
        click(dashboard.getAdapter().getView(1, null, dashboard).findViewById(R.id.txt_history));
        Activity list = next();
        settle();
        return list;
    }

    /** The texts of the row's views, each after a "|". */
    private String texts(ListView list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        // Starts empty, so an empty ids array gives "".
        String joined = "";
        for (int id : ids) {
            joined += "|" + ((TextView) row.findViewById(id)).getText();
        }
        return joined;
    }
}
