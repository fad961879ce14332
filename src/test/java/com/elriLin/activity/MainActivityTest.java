/*
 * Tests the main screen. The dashboard shows the class teacher's card titles and the counts from
 * the server. A teacher without a class has no attendance or leave cards. Every drawer row,
 * dashboard card and shortcut opens its screen, the language switch changes the texts both ways,
 * logout clears the login and removes the device from the server, and a newer server version
 * brings up the update dialog. assertOpened consumes one started intent per call, so each check
 * must follow its own click.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.MenuDashboardData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppDriver {

    @Test
    public void dashboardShowsTheClassTeacherAndTheServersCounts() throws Exception {
        // Two notes are added on the server before sign-in so that the dashboard counts them.
        addNoteOnServer("Trip");
        addNoteOnServer("Exam");
        final MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        final ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        // The counts arrive after the screen opens; the notes card's total turning non-empty is
        // the sign that they have arrived.
        waitFor("the statistics", () -> row(dashboard, 5).getTotalCount().length() > 0);

        assertEquals("Nirav Mehta", text(main, R.id.txt_teacher_name));
        assertEquals("11 - A [Science]", text(main, R.id.txt_class));
        // Card order for a class teacher; the index of each card is what the other tests click.
        assertEquals(Arrays.asList("Add Attendance", "Add Leave", "Add Homework", "Add Course", "Add Remarks", "Add Notes"),
                titles(dashboard));
        View notes = dashboard.getAdapter().getView(5, null, dashboard);
        assertEquals("Total 2 Notes", ((TextView) notes.findViewById(R.id.txt_total_count)).getText().toString());
        // The badge shows the bare count that the total line spells out.
        assertEquals("2", ((TextView) notes.findViewById(R.id.txt_count_noti)).getText().toString());
        assertEquals("Total 0 Homework", row(dashboard, 2).getTotalCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_student_list).getVisibility());
        // The server's version equals the app's, so no update is offered.
        assertNull(dialog());
    }

    @Test
    public void teacherWithoutAClassHasNoAttendanceOrLeave() {
        // SECOND is signed in as a teacher without a class.
        MainActivity main = signIn(SECOND, SECOND_PASSWORD);

        assertEquals(Arrays.asList("Add Homework", "Add Course", "Add Remarks", "Add Notes"),
                titles((ListView) main.findViewById(R.id.lst_dashboard_menu)));
        // The student-list shortcut is hidden along with the attendance and leave cards.
        assertEquals(View.GONE, main.findViewById(R.id.ll_student_list).getVisibility());
        // Also checks the global menu list, not only the adapter.
        assertFalse(titlesOf(GlobalAppConfiguration.menuDataList.size()).contains("Add Attendance"));
    }

    @Test
    public void drawerDashboardAndShortcutsOpenTheirScreens() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        ListView drawer = main.findViewById(R.id.lstview_menu);
        // Drawer row i must open drawerScreens[i].
        Class<?>[] drawerScreens = {MyProfileActivity.class, StudentListActivity.class, ChooseDateActivity.class,
                AddLeaveActivity.class, AddHomeworkActivity.class, AddCourseActivity.class, AddRemarkActivity.class,
                AddNotesActivity.class, ClassTimetableActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < drawerScreens.length; i++) {
            clickRow(drawer, i);
            assertOpened(drawerScreens[i]);
        }

        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        Class<?>[] addScreens = {ChooseDateActivity.class, AddLeaveActivity.class, AddHomeworkActivity.class,
                AddCourseActivity.class, AddRemarkActivity.class, AddNotesActivity.class};
        Class<?>[] listScreens = {AttendenceHistoryActivity.class, LeaveListActivity.class, HomeworkSelectionActivity.class,
                CourseListActivity.class, TeacherRemarkActivity.class, NoteListActivity.class};
        for (int i = 0; i < addScreens.length; i++) {
            View row = dashboard.getAdapter().getView(i, null, dashboard);
            // Each card has two targets: the card body opens the add screen, and "History" opens
            // the list screen.
            click(row.findViewById(R.id.ll_sub_main));
            assertOpened(addScreens[i]);
            click(row.findViewById(R.id.txt_history));
            assertOpened(listScreens[i]);
        }

        // The last two shortcuts both open the profile screen.
        int[] shortcuts = {R.id.ll_student_list, R.id.ll_class_timetable, R.id.ll_change_password, R.id.txt_profile, R.id.ll_profile};
        Class<?>[] shortcutScreens = {StudentListActivity.class, ClassTimetableActivity.class, ChangePasswordActivity.class,
                MyProfileActivity.class, MyProfileActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            click(main, shortcuts[i]);
            assertOpened(shortcutScreens[i]);
        }
    }

    @Test
    public void languageSwitchTurnsTheScreenGujaratiAndBack() {
        signIn(TEACHER, TEACHER_PASSWORD);

        ((SwitchCompat) top().findViewById(R.id.switch_compat)).setChecked(true);
        // Reads MainActivity.getInstance() on every check rather than a stored reference, so the
        // check looks at whichever instance is current after the switch.
        waitFor("the Gujarati screen", () -> text(MainActivity.getInstance(), R.id.txt_student_list).equals("વિદ્યાર્થી\nયાદી"));
        assertTrue(new AppPrefrece(MainActivity.getInstance()).getIsGujrati());

        ((SwitchCompat) MainActivity.getInstance().findViewById(R.id.switch_compat)).setChecked(false);
        waitFor("the English screen", () -> text(MainActivity.getInstance(), R.id.txt_student_list).equals("Student\nList"));
        assertFalse(new AppPrefrece(MainActivity.getInstance()).getIsGujrati());
    }

    @Test
    public void logoutClearsTheLoginAndTheServerForgetsTheDevice() throws Exception {
        final MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        final JSONArray devices = SchoolServer.data().getJSONArray("teachers").getJSONObject(0).getJSONArray("devices");
        // The device is registered in the background after sign-in, so the test waits for the
        // entry.
        waitFor("the device to be registered", () -> devices.length() == 1);
        assertEquals(Utility.getDeviceId(main), devices.getJSONObject(0).getString("device_id"));

        click(main, R.id.ll_logout);
        // Confirms the logout dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the login screen", () -> startedIntent() != null);

        assertEquals(LoginActivity.class, next().getClass());
        AppPrefrece prefs = new AppPrefrece(top());
        assertEquals("", prefs.getUserId());
        // The login flag is true again, so the next start shows the login screen.
        assertTrue(prefs.getLogin());
        // The same array read earlier is now empty, so the server has removed the device.
        assertEquals(0, devices.length());
    }

    @Test
    public void newerVersionOnTheServerAsksForAnUpdate() throws Exception {
        // A server version different from the app's should bring up the update dialog.
        SchoolServer.data().getJSONObject("app").put("teacher_android", "1.1");
        signIn(TEACHER, TEACHER_PASSWORD);

        waitFor("the update dialog", () -> dialog() != null);
        // The dialog shows the message stored with the server's app record.
        assertEquals(SchoolServer.data().getJSONObject("app").getString("message"), dialogMessage());
    }

    private void addNoteOnServer(String title) {
        final List<JSONObject> replies = new ArrayList<>();
        // Calls the app's API client directly with the application context; the arguments after
        // the title are the description, "12", "1" and today's date.
        new APIServer(RuntimeEnvironment.getApplication()).addNote(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                replies.add(object);
            }

            @Override
            public void onFailure(String error) {
            }
        }, title, "Bring the form", "12", "1", Utility.getCurrentDate());
        waitFor("the note to be stored", () -> replies.size() == 1);
    }

    private void assertOpened(Class<?> screen) {
        // Removes the next started intent from the application's queue and compares its target
        // class.
        assertEquals(screen.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static MenuDashboardData row(ListView dashboard, int position) {
        // Reads the card's data object, not its view.
        return (MenuDashboardData) dashboard.getAdapter().getItem(position);
    }

    private static List<String> titles(ListView dashboard) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dashboard.getAdapter().getCount(); i++) {
            titles.add(row(dashboard, i).getTitle());
        }
        return titles;
    }

    /**
     * Reads the titles from the global menu list up to the given size.
     */
    private static List<String> titlesOf(int size) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            titles.add(GlobalAppConfiguration.menuDataList.get(i).getTitle());
        }
        return titles;
    }
}
