/*
 * Provides the course-screen steps that the course and lesson tests build on. newCourse signs in,
 * opens the add-course form from the drawer and returns the chapter form. newChapter returns the
 * lesson form, and newLesson submits the lesson and returns the screen that back() gives. Each
 * submit is followed by answer(), so the next step starts only once the server's reply has been
 * shown and dismissed. The main field that newCourse sets is read by courseList, so a test must
 * call newCourse or assign main first; stored and count read the server's tables straight from
 * SchoolServer.data().
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps the course screens' tests share, each taken as the teacher would. */
public abstract class CourseFlow extends AppDriver {

    /**
     * Stays null until newCourse or a test assigns it, and courseList dereferences it, so any flow
     * that reaches the course list must set it first.
     */
    protected MainActivity main;

    /** Signs in and adds a Mathematics course from the drawer; returns the chapter form it opens. */
    protected Activity newCourse(String title, int... classRows) {
        main = signIn(TEACHER, TEACHER_PASSWORD);
        // Drawer row 5 opens AddCourseActivity, the same index MainActivityTest checks for the
        // drawer.
        clickRow((ListView) main.findViewById(R.id.lstview_menu), 5);
        Activity form = next();
        ((Spinner) form.findViewById(R.id.spinner_student)).setSelection(1);
        // Entries are row positions in the class dialog, not class ids; row 0 is the class the
        // list test later shows as "11 - A".
        pickClasses(form, classRows);
        type(form, R.id.edt_tilte_hw, title);
        click(form, R.id.txt_submit);
        // The reply dialog is dismissed before next(), so the activity returned is the chapter
        // form that the submit started.
        answer();
        return next();
    }

    /**
     * Opens the class dialog, clicks each given row in order and closes it with Done; with no rows
     * the dialog just opens and closes.
     */
    protected void pickClasses(Activity form, int... rows) {
        click(form, R.id.txt_class);
        for (int row : rows) {
            clickRow((ListView) dialog().findViewById(R.id.lstv), row);
        }
        click(dialog().findViewById(R.id.txt_done));
    }

    /** Waits for the reply's dialog and presses OK; returns its message. */
    protected String answer() {
        // The null check comes first because no dialog may exist before the reply arrives; the
        // message is read before OK, which dismisses the dialog.
        waitFor("the reply", () -> dialog() != null && dialog().isShowing());
        String message = dialogMessage();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    protected Activity newChapter(Activity form, String title) {
        type(form, R.id.edt_tilte_hw, title);
        // The description is derived from the title, for example "Equations" becomes "Equations
        // notes".
        type(form, R.id.edt_description, title + " notes");
        click(form, R.id.txt_submit);
        answer();
        return next();
    }

    /**
     * The type argument is the view id of the lesson-kind button to click, for example
     * R.id.imgv_video or R.id.imgv_image; the duration is always "40 min".
     */
    protected void fillLesson(Activity form, String title, int type) {
        type(form, R.id.edt_tilte, title);
        type(form, R.id.edt_description, title + " notes");
        type(form, R.id.edt_duration, "40 min");
        click(form, type);
    }

    /** Adds a video lesson; returns the screen below. */
    protected Activity newLesson(Activity form, String title) {
        fillLesson(form, title, R.id.imgv_video);
        type(form, R.id.edt_main_url, "https://video.test/" + title);
        click(form, R.id.txt_submit);
        answer();
        // The lesson form closes after its reply, so the caller receives the screen below it
        // rather than a newly started one.
        return back();
    }

    protected void takePicture(Activity form, byte[] picture) throws Exception {
        // Permissions are granted before the click so that the camera can be started from the
        // attach dialog.
        grantPermissions();
        click(form, R.id.txt_choosefile);
        click(dialog().findViewById(R.id.txt_take_pic_atch));
        // The camera intent must be captured after the click that starts it, and before its result
        // is delivered below.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // The picture bytes are written to the camera file before RESULT_OK is delivered, so the
        // form reads this content as the photo.
        Files.write(Utility.camera.toPath(), picture);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Lets the form finish handling the result before the caller goes on.
        idle();
    }

    protected Activity courseList() {
        ListView dashboard = main.findViewById(R.id.lst_dashboard_menu);
        // Dashboard card 3's "History" opens CourseListActivity; passing null builds a fresh row
        // view instead of reusing one.
        click(dashboard.getAdapter().getView(3, null, dashboard).findViewById(R.id.txt_history));
        Activity list = next();
        // Waits for the list to load before it is returned.
        settle();
        return list;
    }

    protected View row(Activity list, int position) {
        ListView lst = list.findViewById(R.id.lst_student);
        // Builds a fresh view from the adapter's data at the time of the call, so it reflects the
        // list's current contents.
        return lst.getAdapter().getView(position, null, lst);
    }

    protected Activity courseDetail() {
        // Opens the first course in the list.
        clickRow((ListView) courseList().findViewById(R.id.lst_student), 0);
        Activity detail = next();
        settle();
        return detail;
    }

    protected View chapterRow(Activity detail, int group) {
        ExpandableListView list = detail.findViewById(R.id.expnd_lstv);
        // Builds the chapter header as an expanded group.
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    protected View lessonRow(Activity detail, int group, int child) {
        ExpandableListView list = detail.findViewById(R.id.expnd_lstv);
        // Builds the lesson view with isLastChild false.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    protected String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected JSONObject stored(String table) throws Exception {
        // Returns the table's first entry; with org.json, a missing table or an empty array throws
        // JSONException.
        return SchoolServer.data().getJSONArray(table).getJSONObject(0);
    }

    protected int count(String table) throws Exception {
        // Counts the table's entries; a missing table throws JSONException.
        return SchoolServer.data().getJSONArray(table).length();
    }
}
