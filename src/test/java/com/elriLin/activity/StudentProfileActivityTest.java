/*
 * Opens a student's profile from the student list. It checks the title, the general page and the
 * address page with MyProfileActivityTest's helpers, and checks that the general page survives the
 * screen being recreated. It also checks that tapping the mobile number row asks for confirmation
 * and then dials the parent. openStudent waits for the list to hold the wanted row before tapping
 * it.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class StudentProfileActivityTest extends AppDriver {

    @Test
    public void rowTapShowsThatStudentsProfile() {
        // Position 1 of the list is Diya, so her general and address pages are checked.
        Activity profile = openStudent(1);

        assertEquals("Diya Shah", text(profile, R.id.txt_title));
        Map<String, String> general = MyProfileActivityTest.shown(MyProfileActivityTest.page(profile, 0));
        assertEquals("GR1002", general.get(string(R.string.gnrl_reg_nmbr)));
        assertEquals("2", general.get(string(R.string.roll_no)));
        assertEquals("Shah Diya Jignesh", general.get(string(R.string.full_name)));
        assertEquals("11", general.get(string(R.string.CLASS)));
        assertEquals("A", general.get(string(R.string.division)));
        assertEquals("2008-06-30", general.get(string(R.string.dob)));
        assertEquals("Female", general.get(string(R.string.gender)));
        assertEquals("Rupal", general.get(string(R.string.mother_name)));
        assertEquals("9825000102", general.get(string(R.string.mobile_no)));
        assertEquals("jignesh.shah@parents.test", general.get(string(R.string.email)));
        Map<String, String> address = MyProfileActivityTest.shown(MyProfileActivityTest.page(profile, 1));
        // Page 1 of the pager holds the address.
        assertEquals("Shah Society, Ahmedabad", address.get(string(R.string.address)));

        // The system rebuilds the screen, as after a rotation; the pages keep the student.
        profile = recreate();
        general = MyProfileActivityTest.shown(MyProfileActivityTest.page(profile, 0));
        assertEquals("Shah Diya Jignesh", general.get(string(R.string.full_name)));
    }

    @Test
    public void callButtonDialsTheParent() {
        // The user has allowed the permissions the screen asks for.
        grantPermissions();
        Activity profile = openStudent(0);

        // Every row whose title is the mobile number label is clicked; the dialog check below
        // expects this to open the call dialog.
        for (View row : MyProfileActivityTest.rows(MyProfileActivityTest.page(profile, 0))) {
            if (((TextView) row.findViewById(R.id.txt_title)).getText().toString().equals(string(R.string.mobile_no))) {
                click(row.findViewById(R.id.ll_row_main));
            }
        }
        assertEquals(string(R.string.call_dialog), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = startedIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Student 0's parent is dialled at 9825000101, a number distinct from the 9825000102 shown
        // for Diya above.
        assertEquals(Uri.parse("tel:9825000101"), call.getData());
    }

    /** Signs in, opens the student list and taps student `position`. */
    private Activity openStudent(int position) {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.ll_student_list);
        ListView list = next().findViewById(R.id.lst_student);
        // The wait needs more rows than position; for example, position 1 waits for at least 2
        // rows.
        waitFor("the students", () -> list.getAdapter().getCount() > position);
        settle();
        click(StudentListActivityTest.row(list, position).findViewById(R.id.ll_main_student));
        return next();
    }
}
