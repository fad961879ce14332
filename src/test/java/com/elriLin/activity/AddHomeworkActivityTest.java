/*
 * Exercises the add-homework form, reached from drawer row 4, dashboard row 2 and the homework
 * list's add button. It covers a full submit with several classes and a camera photo, and a
 * gallery attach that skips unreadable content. It also checks that class, subject, title and
 * description are refused in that order. The last test has the server refuse the upload and then
 * become unreachable; each failure brings a try-again dialog whose negative button resends the
 * same form.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;

import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import schoolserver.SchoolServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddHomeworkActivityTest extends HomeworkDriver {

    @Test
    public void addsHomeworkForSeveralClassesWithAPhoto() throws Exception {
        clickRow(signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lstview_menu), 4);
        Activity add = next();
        // The stored record shows what these arguments set: subject "1" from spinner position 1, a
        // date one day back, and class rows 0 and 1. The description is stored as "Algebra
        // exercises".
        fill(add, 1, 1, "Algebra", 0, 1);
        // The class label lists the ticked classes as "name - section", joined by commas with no
        // spaces.
        assertEquals("11 - A,9 - A", text(add, R.id.txt_class));

        grantPermissions();
        click(add, R.id.txt_choosefile);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_pic_atch));
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs here; the test writes three bytes into the file the app expects the
        // capture in before returning RESULT_OK, so the form attaches that file.
        Files.write(Utility.camera.toPath(), new byte[]{1, 2, 3});
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Utility.camera.getName(), text(add, R.id.txt_file_name));

        assertEquals("Homework added successfully", submit(add));
        assertTrue(add.isFinishing());
        JSONObject stored = SchoolServer.data().getJSONArray("homework").getJSONObject(0);
        assertEquals("[\"12\",\"1\"]", stored.getJSONArray("class_ids").toString());
        assertEquals("1", stored.getString("subject_id"));
        // The date is stored in Utility.inputFormate1 form, matching the day picked through fill.
        assertEquals(Utility.inputFormate1.format(daysAgo(1).getTime()), stored.getString("date"));
        assertEquals("Algebra exercises", stored.getString("description"));
        // served fetches the uploaded file back from its stored URL, and it must match the three
        // bytes written for the camera byte for byte.
        assertArrayEquals(new byte[]{1, 2, 3}, served(stored.getString("url")));
    }

    @Test
    public void galleryAttachesThePickedPhoto() throws Exception {
        ListView dashboard = signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lst_dashboard_menu);
        click(dashboard.getAdapter().getView(2, null, dashboard).findViewById(R.id.ll_sub_main));
        Activity add = next();
        // A pick whose content can't be read attaches nothing.
        attach(add, R.id.txt_open_gal_atch, unreadable(add));
        // The file name label stays empty after the unreadable pick.
        assertEquals("", text(add, R.id.txt_file_name));
        File photo = new File(add.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1});
        attach(add, R.id.txt_open_gal_atch, photo);
        assertEquals("photo.png", text(add, R.id.txt_file_name));
    }

    @Test
    public void refusesAMissingClassSubjectTitleOrDescriptionInThatOrder() throws Exception {
        click(homeworkList(), R.id.imgv_add);
        Activity add = next();
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_select_class), dialogMessage());
        // Spinner position 0 and an empty title and description leave each later check to fail on
        // its own field, one by one.
        fill(add, 0, 0, "", 0);
        type(add, R.id.edt_description, "");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_select_subject), dialogMessage());
        ((Spinner) add.findViewById(R.id.spinner_student)).setSelection(1);
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_title), dialogMessage());
        type(add, R.id.edt_tilte_hw, "Algebra");
        click(add, R.id.txt_submit);
        assertEquals(string(R.string.err_desc), dialogMessage());
        assertEquals(0, SchoolServer.data().getJSONArray("homework").length());
    }

    @Test
    public void refusedOrLostUploadOffersATryAgainThatResends() throws Exception {
        clickRow(signIn(TEACHER, TEACHER_PASSWORD).findViewById(R.id.lstview_menu), 4);
        Activity add = next();
        fill(add, 1, 0, "Algebra", 0);
        // The subject was dropped on the server meanwhile, so it refuses the homework.
        SchoolServer.data().getJSONArray("subjects").remove(0);
        click(add, R.id.txt_submit);
        // The try-again offer is a support-library AlertDialog, which keeps it apart from the
        // platform AlertDialog used for the success message below.
        waitFor("the try-again offer", () -> dialog() instanceof android.support.v7.app.AlertDialog);
        // The server's refusal reaches the user as a toast before the try-again dialog appears.
        assertEquals("Title, class, subject and teacher are required", ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.try_again_server), dialogMessage());

        // With the server stopped, the retry fails without any answer, and a fresh try-again
        // dialog replaces the clicked one.
        SchoolServer.stop();
        Dialog refused = dialog();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The wait requires a dialog other than the one just clicked; otherwise the old,
        // still-recorded dialog would end the wait at once.
        waitFor("the next try-again offer", () -> dialog() != refused && dialog().isShowing());
        assertEquals(string(R.string.try_again_server), dialogMessage());

        SchoolServer.start();
        // The negative button is the retry in both dialogs; this time the resend succeeds and
        // exactly one homework is stored.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the success message", () -> dialog() instanceof android.app.AlertDialog && dialog().isShowing());
        assertEquals("Homework added successfully", dialogMessage());
        assertEquals(1, SchoolServer.data().getJSONArray("homework").length());
    }
}
