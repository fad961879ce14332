package com.elriLin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elriLin.activity.AddAttendenceActivity;
import com.elriLin.activity.MainActivity;
import com.elriLin.activity.SplashActivity;
import com.elriLin.global.GlobalAppConfiguration;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, from SplashActivity on, against the school server stand-in
 * (started fresh for every test). Robolectric does not keep a back stack, so this keeps one:
 * screens opened with startActivity are followed with next(), and back() returns to the screen
 * below once the top one has finished.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /**
     * The tests sign in with these, and signIn times out unless SchoolServer accepts them.
     */
    public static final String TEACHER = "teacher@school.test";
    public static final String TEACHER_PASSWORD = "Teach@123";
    public static final String SECOND = "second@school.test";
    public static final String SECOND_PASSWORD = "Second@123";

    /**
     * The head of the deque is the screen on top. push, peek and pop all work at the head.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void freshProcess() throws Exception {
        SchoolServer.start();
        // A device has an id; Robolectric's has none until it is given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Statics outlive a test in Robolectric; a new process starts with them empty.
        GlobalAppConfiguration.menuDataList.clear();
        GlobalAppConfiguration.classArrayList.clear();
        GlobalAppConfiguration.studentArrayList.clear();
        GlobalAppConfiguration.subjectArrayList.clear();
        GlobalAppConfiguration.addImageListingDataArrayList.clear();
        GlobalAppConfiguration.isCourseListApicall = false;
        GlobalAppConfiguration.isCourseDetailApicall = false;
        AddAttendenceActivity.is_done = false;
        // FileProvider keeps its roots, under the previous test's own folders, in a static.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * A test run in another sandbox (another graphics mode) starts its own server on the port.
     * Answers still on their way are taken first: one posted after the test ends may run in the
     * next test's setup, before its app exists.
     */
    @After
    public void stopServer() {
        // Both conditions are needed. A request thread may finish and still leave its answer
        // queued on the main looper.
        waitFor("the answers in flight", () -> !anotherThreadRuns(frame -> frame.getClassName().startsWith("com.elriLin.")
                || frame.getClassName().startsWith("com.androidnetworking.")) && shadowOf(Looper.getMainLooper()).isIdle());
        SchoolServer.stop();
    }

    /** True while a thread other than the test's own has a frame that matches, such as a request. */
    protected static boolean anotherThreadRuns(Predicate<StackTraceElement> match) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test's own thread always has com.elriLin frames, so counting it would never let
            // the wait end.
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (match.test(frame)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the app and passes the splash; returns the screen it opens. */
    protected Activity launch() {
        start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // This advances the main looper's clock by 2 s, so a start the splash posts with a shorter
        // delay runs here.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return next();
    }

    /** Signs in from the app's start and waits until the dashboard has loaded. */
    protected MainActivity signIn(String email, String password) {
        Activity login = launch();
        type(login, R.id.edt_email_address, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.txt_sign_in);
        // The intent is only peeked, so next() can still take it.
        waitFor("the dashboard", () -> startedIntent() != null);
        final MainActivity main = (MainActivity) next();
        // A filled-in teacher name shows that the details answer arrived. settle then waits out
        // any progress dialog still open.
        waitFor("the teacher's details", () -> text(main, R.id.txt_teacher_name).length() > 0);
        settle();
        return main;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen the app last started; the one below is paused, or dropped if finishing. */
    protected Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!screens.isEmpty()) {
            // A screen that finished itself while starting the next is destroyed, so back() never
            // returns to it.
            if (top().isFinishing()) {
                screens.pop().pause().stop().destroy();
            } else {
                screens.peek().pause();
            }
        }
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the screen the app last started, without taking it. */
    protected Intent startedIntent() {
        // Idling first lets a startActivity that is still queued on the looper show up.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    protected Activity top() {
        return screens.peek().get();
    }

    /** Returns to the screen below the top one, which the app has finished (or back finishes). */
    protected Activity back() {
        // If the app already finished the screen, back is not pressed a second time.
        if (!top().isFinishing()) {
            top().onBackPressed();
            idle();
        }
        // At least two screens are needed, because after popping the last one peek returns null.
        screens.pop().pause().stop().destroy();
        // This resumes the screen that next() paused.
        screens.peek().resume();
        idle();
        return top();
    }

    /** The screen is left and come back to (the display turned off and on). */
    protected void pauseAndResume() {
        screens.peek().pause().resume();
        idle();
    }

    /** The system rebuilds the top screen from its saved state, as after a rotation. */
    protected Activity recreate() {
        screens.peek().recreate();
        idle();
        return top();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not looper time. At 10 ms a round, that is about 1500
        // rounds at most.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, and that ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no progress dialog is showing. */
    protected void settle() {
        waitFor("the progress dialogs to close", () -> {
            // The shown list also keeps dialogs that have since closed, so each one is checked
            // with isShowing.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ProgressDialog && shown.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps row `position` of a list or grid, as the user would. */
    protected void clickRow(AdapterView<?> list, int position) {
        // A null convertView builds a fresh row view. The position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The finger rests on row `position`, if it is shown, past the tap timeout. */
    protected void press(AbsListView list, int position) {
        // Child views exist only for visible rows. A row scrolled out of view gives null, and
        // nothing is pressed.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        // No ACTION_UP is sent, so the finger stays down and press or long-press callbacks can
        // fire.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + row.getWidth() / 2f,
                row.getTop() + row.getHeight() / 2f, 0));
        // Twice the tap timeout makes sure callbacks posted at the tap timeout have run.
        shadowOf(Looper.getMainLooper()).idleFor(2 * ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
    }

    protected void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String string(int id) {
        return top().getString(id);
    }

    /** The latest dialog that is not a progress dialog, or null. */
    protected Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search runs newest first, so a dialog opened over another one wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!(dialogs.get(i) instanceof ProgressDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    protected String dialogMessage() {
        Dialog dialog = dialog();
        assertNotNull("no dialog is showing", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog. */
    protected void clickDialog(int which) {
        Dialog dialog = dialog();
        // A dialog must be showing and must be one of these two AlertDialog types. Otherwise this
        // throws.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The user allows what the app asks for (camera, storage, phone). */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    /** The user allows the permissions, taps the attach dialog's option, then picks the file. */
    protected void attach(Activity form, int option, File file) {
        attach(form, option, Uri.fromFile(file));
    }

    protected void attach(Activity form, int option, Uri file) {
        // The permissions are granted before the tap, so a permission check at that point finds
        // them already allowed.
        grantPermissions();
        click(form, R.id.txt_choosefile);
        // The option is looked up in the newest dialog, which the tap on txt_choosefile must have
        // opened.
        click(ShadowDialog.getLatestDialog().findViewById(option));
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // The result goes back for the picker's own intent, as if the user had chosen the file.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        idle();
    }

    /** A picked photo whose content can no longer be read. */
    protected static Uri unreadable(Activity screen) {
        Uri gone = Uri.parse("content://com.elriLin.gone/photo.png");
        // Opening the uri succeeds, and the first read throws IOException.
        shadowOf(screen.getContentResolver()).registerInputStream(gone, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("the picked photo is gone");
            }
        });
        return gone;
    }

    /** The bytes the server serves at the URL. */
    protected static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    /** The shown cell (the calendar library's DayView) of the day in the screen's calendar. */
    protected static View cell(Activity screen, CalendarDay day) throws Exception {
        View cell = find(screen.findViewById(R.id.mtrl_cal), day);
        assertNotNull(cell);
        return cell;
    }

    /** The shown cell of the day under the view, or null. */
    protected static View find(View view, CalendarDay day) throws Exception {
        // The library's cell class is matched by simple name. isShown skips cells on pages that
        // are not displayed.
        if (view.getClass().getSimpleName().equals("DayView") && view.isShown()) {
            Method date = view.getClass().getMethod("getDate");
            // The cell class may not be public, so the method is made accessible before invoke.
            date.setAccessible(true);
            return day.equals(date.invoke(view)) ? view : null;
        }
        // The search is depth-first, and the first shown cell for the day wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The background a decorator put behind the cell, or null. */
    protected static Object circle(View cell) throws Exception {
        // The field is read by its private name. It is null when no decorator set a background.
        Field background = cell.getClass().getDeclaredField("customBackground");
        background.setAccessible(true);
        return background.get(cell);
    }
}
