/*
 * Tests sign-in. The seeded teacher signs in and the stored preferences hold the user, class,
 * token and class-teacher flag. A wrong password shows the server's toast and the screen stays
 * open. An empty email is refused with a dialog before any request starts.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.elriLin.AppDriver;
import com.elriLin.R;
import com.elriLin.sharedPrefrence.AppPrefrece;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppDriver {

    @Test
    public void seededTeacherSignsInAndIsRemembered() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);

        AppPrefrece prefs = new AppPrefrece(main);
        assertEquals("1", prefs.getUserId());
        // The class id of the teacher's own class.
        assertEquals("12", prefs.getClassId());
        // Only checks that a token was stored, not its value.
        assertFalse(prefs.getAccessToken().isEmpty());
        assertTrue(prefs.getIsClassTeacher());
        // The next start goes straight to the dashboard.
        assertFalse(prefs.getLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity login = launch();
        type(login, R.id.edt_email_address, TEACHER);
        type(login, R.id.edt_password, "Wrong@123");
        click(login, R.id.txt_sign_in);

        // The answer comes back asynchronously; the toast is the sign that it has arrived.
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the login screen remains in place.
        assertNull(startedIntent());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnythingIsSent() {
        Activity login = launch();
        type(login, R.id.edt_password, TEACHER_PASSWORD);
        click(login, R.id.txt_sign_in);

        assertEquals(login.getString(R.string.enter_email), dialogMessage());
        // The refusal comes before any progress dialog, so no request was started.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertNull(startedIntent());
    }
}
