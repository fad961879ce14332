/*
 * Tests the remark list screen, whose pager has an application tab and a complaints tab. It adds a
 * complaint through the form and checks that it appears only in the complaints tab on return, and
 * that it is still there after the screen is recreated. tab reads a tab's list through the
 * activity's pager adapter and is reused by the remark detail test.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.elriLin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TeacherRemarkActivityTest extends RemarkNoteSteps {

    /** Tab 0 holds appreciations, tab 1 complaints. */
    static ListView tab(TeacherRemarkActivity remarks, int position) {
        // Fragment.getView() is null until the fragment's view exists, so this helper is used only
        // after the screen has settled.
        return remarks.myFragmentPagerAdapter.getItem(position).getView().findViewById(R.id.lstv_remark);
    }

    @Test
    public void complaintAddedFromTheListShowsInItsTabOnReturn() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(dashboardRow(main, 4).findViewById(R.id.txt_history));
        TeacherRemarkActivity remarks = (TeacherRemarkActivity) next();
        settle();
        assertEquals(string(R.string.application), remarks.myFragmentPagerAdapter.getPageTitle(0));
        assertEquals(string(R.string.complaints), remarks.myFragmentPagerAdapter.getPageTitle(1));
        // Before any remark is added, the complaints list is GONE.
        assertEquals(View.GONE, tab(remarks, 1).getVisibility());

        click(remarks, R.id.imgv_add);
        Activity add = next();
        settle();
        // Passing false ticks rb_complaints, so the remark belongs in tab 1.
        fillRemark(add, "Late again", false);
        submit(add);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        back();
        settle();

        ListView complaints = tab(remarks, 1);
        assertEquals(View.VISIBLE, complaints.getVisibility());
        assertEquals(1, complaints.getAdapter().getCount());
        assertEquals("Late again", cell(complaints, 0, R.id.txt_title));
        // The appreciations tab stays empty, so the complaint was not listed there too.
        assertEquals(0, tab(remarks, 0).getAdapter().getCount());

        // The system rebuilds the screen, as after a rotation; the tab keeps its remark.
        Activity rebuilt = recreate();
        settle();
        // The recreated screen is read through its fragment manager, since the check does not go
        // through the rebuilt activity's pager adapter field.
        ListView kept = MyProfileActivityTest.page(rebuilt, 1).getView().findViewById(R.id.lstv_remark);
        assertEquals("Late again", cell(kept, 0, R.id.txt_title));
    }
}
