/*
 * Tests that the signed-in teacher's profile screen, reached both from txt_profile and from the
 * first row of lstview_menu, shows their details and still shows them after the screen is
 * recreated. The static helpers page, rows and shown work as a chain. page takes a fragment from
 * the screen's fragment manager. rows builds every child view of that fragment's
 * ExpandableListView adapter. shown turns those views into a title-to-value map. The student
 * profile and remark tests reuse these helpers.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyProfileActivityTest extends AppDriver {

    @Test
    public void profileShowsTheSignedInTeachersDetails() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.txt_profile);
        // The first route is checked only for which screen it starts; back() returns to the main
        // screen so that the menu route can be tried from it.
        assertTrue(next() instanceof MyProfileActivity);
        back();
        clickRow(main.findViewById(R.id.lstview_menu), 0);
        Activity profile = next();

        // Values are looked up by string resources, so the checks follow the titles of the current
        // locale rather than fixed English text.
        Map<String, String> shown = shown(page(profile, 0));
        assertEquals("Nirav Mehta", shown.get(string(R.string.full_name)));
        assertEquals("M.Sc., B.Ed.", shown.get(string(R.string.qualification)));
        assertEquals("1985-04-12", shown.get(string(R.string.dob)));
        assertEquals("Male", shown.get(string(R.string.gender)));
        assertEquals(TEACHER, shown.get(string(R.string.email)));
        assertEquals("12 Lake Road, Naranpura, Ahmedabad", shown.get(string(R.string.address)));
        assertEquals("9876500001", shown.get(string(R.string.mobile_no)));

        // The system rebuilds the screen, as after a rotation; the page keeps its rows.
        shown = shown(page(recreate(), 0));
        assertEquals("Nirav Mehta", shown.get(string(R.string.full_name)));
        assertEquals("9876500001", shown.get(string(R.string.mobile_no)));
    }

    /** Page `index` of a profile screen's pager. */
    static Fragment page(Activity screen, int index) {
        // The index is a position in the fragment manager's list, which these tests treat as the
        // pager's page order; an index past the end makes List.get throw
        // IndexOutOfBoundsException.
        return ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(index);
    }

    /** The rows a profile page shows, as its list's adapter builds them. */
    static List<View> rows(Fragment page) {
        ExpandableListView list = page.getView().findViewById(R.id.expnd_lstv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<View> rows = new ArrayList<>();
        // Child views are asked from the adapter with no view to reuse, so every group's children
        // are built whether or not the list has laid them out or expanded them. For example,
        // groups of 3 and 2 children give 5 rows, in group order.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(adapter.getChildView(g, c, false, null, list));
            }
        }
        return rows;
    }

    /** Title → value of every row (and of the second pair where a row shows one). */
    static Map<String, String> shown(Fragment page) {
        // The LinkedHashMap keeps row order; a title that occurs twice keeps only the value of its
        // last row.
        Map<String, String> shown = new LinkedHashMap<>();
        for (View row : rows(page)) {
            shown.put(label(row, R.id.txt_title), label(row, R.id.txt_value));
            // The second title and value pair is read only when ll_sub_value is VISIBLE, so hidden
            // pairs never enter the map.
            if (row.findViewById(R.id.ll_sub_value).getVisibility() == View.VISIBLE) {
                shown.put(label(row, R.id.txt_sub_title), label(row, R.id.txt_sub_value));
            }
        }
        return shown;
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
