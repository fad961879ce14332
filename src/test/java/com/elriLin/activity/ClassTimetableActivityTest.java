/*
 * Checks the class timetable on a phone-sized screen with real text measurement. It opens from the
 * drawer entry on today's tab, and shows six one-line day tabs from Monday to Saturday with four
 * periods each and the seeded first and last periods. A recreated screen keeps its first day's
 * periods. Drawer row 8 starts the same activity.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

// A 360dp wide phone at 480dpi, with text measured as on a device.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassTimetableActivityTest extends RemarkNoteSteps {

    @Test
    public void weekOpensOnTodaysTabWithEachDaysPeriods() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.ll_class_timetable);
        ClassTimetableActivity timetable = (ClassTimetableActivity) next();
        settle();
        ViewPager pager = timetable.findViewById(R.id.view_pager);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Monday is tab 0; there is no Sunday tab, so Sunday opens Monday.
        assertEquals(today == Calendar.SUNDAY ? 0 : today - Calendar.MONDAY, pager.getCurrentItem());

        SmartTabLayout tabs = timetable.findViewById(R.id.tab_pager);
        int[] days = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat};
        ListView[] periods = new ListView[6];
        for (int i = 0; i < 6; i++) {
            assertEquals(string(days[i]), ((TextView) tabs.getTabAt(i)).getText().toString());
            // Each day name must fit on a single line at this screen width.
            assertEquals(1, ((TextView) tabs.getTabAt(i)).getLineCount());
            // Each tab is tapped before its fragment's view is read from the pager adapter.
            click(tabs.getTabAt(i));
            periods[i] = timetable.myFragmentPagerAdapter.getItem(i).getView().findViewById(R.id.lstv_remark);
            assertEquals(4, periods[i].getAdapter().getCount());
        }
        // The seeded Monday starts with Mathematics in 11 - A; Saturday ends with Physics in 9 - A.
        assertEquals("08:00", cell(periods[0], 0, R.id.txt_time_to));
        assertEquals("08:45", cell(periods[0], 0, R.id.txt_time_from));
        assertEquals("Mathematics", cell(periods[0], 0, R.id.txt_subject));
        assertEquals("11 - A", cell(periods[0], 0, R.id.txt_class));
        assertEquals("Nirav Mehta", cell(periods[0], 0, R.id.txt_teacher));
        assertEquals("Physics", cell(periods[5], 3, R.id.txt_subject));
        assertEquals("9 - A", cell(periods[5], 3, R.id.txt_class));

        // The system rebuilds the screen, as after a rotation; a kept day keeps its periods.
        Activity rebuilt = recreate();
        settle();
        // page, a helper from the profile test, gives the fragment at position 0 of the rebuilt
        // screen.
        ListView kept = MyProfileActivityTest.page(rebuilt, 0).getView().findViewById(R.id.lstv_remark);
        assertEquals(4, kept.getAdapter().getCount());

        back();
        clickRow(main.findViewById(R.id.lstview_menu), 8);
        // Only the intent this row starts is checked; no timetable screen is opened here.
        assertEquals(ClassTimetableActivity.class.getName(), startedIntent().getComponent().getClassName());
    }
}
