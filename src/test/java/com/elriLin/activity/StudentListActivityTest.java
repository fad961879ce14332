/*
 * Tests the student list screen. It checks that the screen shows the class's three students with
 * an Android or iPhone icon for each one who has the app. It also checks that the popup menu
 * filters the list by app installation. loaded waits for the rows and filter drives the popup. row
 * builds a fresh row view and is reused by the student profile test.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StudentListActivityTest extends AppDriver {

    @Test
    public void studentListShowsTheClassWithDeviceIcons() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.ll_student_list);
        // This test reaches the list through ll_student_list; the next one reaches it through
        // position 1 of lstview_menu.
        ListView list = loaded(next());

        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Patel Aarav", text(first, R.id.txt_name));
        assertEquals(string(R.string.Roll_No) + " : 1", text(first, R.id.txt_roll_no));
        // Row 0 shows the Android icon and row 1 the iPhone icon, while row 2 shows neither, which
        // is why it is the only one left by the Not Installed filter below.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgv_android).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgv_iphone).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.imgv_android).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.imgv_iphone).getVisibility());
    }

    @Test
    public void menuFiltersOnWhetherTheAppIsInstalled() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow(main.findViewById(R.id.lstview_menu), 1);
        Activity screen = next();
        loaded(screen);

        // Filter 1 keeps the two students with the app, filter 2 the one without it, and filter 0
        // brings back all 3.
        filter(screen, 1);
        ListView list = screen.findViewById(R.id.lst_student);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Patel Aarav", text(row(list, 0), R.id.txt_name));
        assertEquals("Shah Diya", text(row(list, 1), R.id.txt_name));
        filter(screen, 2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Joshi Kabir", text(row(list, 0), R.id.txt_name));
        filter(screen, 0);
        assertEquals(3, list.getAdapter().getCount());
    }

    private ListView loaded(Activity screen) {
        ListView list = screen.findViewById(R.id.lst_student);
        // The rows are not assumed to be there when the screen opens, so the helper waits until
        // the adapter reports at least one before it settles.
        waitFor("the students", () -> list.getAdapter().getCount() > 0);
        settle();
        return list;
    }

    /** Opens the menu and picks filter `position` (All, Installed App, Not Installed App). */
    private void filter(Activity screen, int position) {
        click(screen, R.id.imgv_menu);
        // Robolectric's shadow application gives the popup opened last, which is the one imgv_menu
        // just showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(menu.getContentView().findViewById(R.id.lstv_menu), position);
        // Picking an entry must also close the popup.
        assertFalse(menu.isShowing());
    }

    static View row(ListView list, int position) {
        // The view is built from the adapter with no view to reuse, so reading it does not depend
        // on the list's own layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
