/*
 * Checks the change-password screen, opened from drawer row 9 or the drawer's change-password
 * entry. A correct change clears the old-password field, updates the teacher's stored password and
 * closes on OK. A wrong old password shows the server's message as a toast, keeps the screen open
 * and leaves the stored password as it was. An empty field is refused with no progress dialog, so
 * nothing is sent.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.elriLin.AppDriver;
import com.elriLin.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppDriver {

    @Test
    public void teacherChangesHerPassword() throws JSONException {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        clickRow(main.findViewById(R.id.lstview_menu), 9);
        Activity screen = fill(next(), TEACHER_PASSWORD, "New@1234", "New@1234");
        click(screen, R.id.txt_submit);

        // The old-password field is emptied once the server answers with success, so the wait
        // watches for that.
        waitFor("the server's answer", () -> text(screen, R.id.edt_old_pass).isEmpty());
        assertEquals("Password changed successfully", dialogMessage());
        assertEquals("New@1234", storedPassword());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Closing the screen returns to the MainActivity underneath.
        assertTrue(back() instanceof MainActivity);
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws JSONException {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.ll_change_password);
        Activity screen = fill(next(), "Wrong@123", "New@1234", "New@1234");
        click(screen, R.id.txt_submit);

        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(TEACHER_PASSWORD, storedPassword());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnythingIsSent() {
        MainActivity main = signIn(TEACHER, TEACHER_PASSWORD);
        click(main, R.id.ll_change_password);
        Activity screen = fill(next(), "", "New@1234", "New@1234");
        // Progress dialogs shown so far are counted first, so the equal count after the tap proves
        // no request started.
        long progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        click(screen, R.id.txt_submit);

        assertEquals(string(R.string.entr_old_pass), dialogMessage());
        assertEquals(progress, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }

    /**
     * The screen is returned so a test can open, fill and keep it in one expression.
     */
    private Activity fill(Activity screen, String old, String password, String confirm) {
        type(screen, R.id.edt_old_pass, old);
        type(screen, R.id.edt_new_pass, password);
        type(screen, R.id.edt_cnfrm_pass, confirm);
        return screen;
    }

    private String storedPassword() throws JSONException {
        // The first teacher record holds the password compared against TEACHER_PASSWORD and the
        // new value.
        return SchoolServer.data().getJSONArray("teachers").getJSONObject(0).getString("password");
    }
}
