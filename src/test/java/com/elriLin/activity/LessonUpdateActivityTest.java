/*
 * Tests the lesson edit form. Each test first builds a course, a chapter and a lesson, then opens
 * the lesson's edit button from the course detail. A video lesson opens with its URL filled in and
 * keeps a new title. For an image lesson, a refused update offers a retry that sends the newly
 * added pictures together with the kept one, and deleting the kept picture removes it from the
 * server.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class LessonUpdateActivityTest extends CourseFlow {

    /**
     * Set by editLesson and read after the form closes, to check the updated lesson row.
     */
    private Activity detail;

    /**
     * Opens the first lesson of the first chapter from the first course's detail screen.
     */
    private Activity editLesson() {
        detail = courseDetail();
        click(lessonRow(detail, 0, 0).findViewById(R.id.imgv_edit));
        return next();
    }

    /** The edit form of a lesson with one picture, once the form has its copy. */
    private Activity editImageLesson() throws Exception {
        // The image lesson is given a three-byte picture taken with the camera.
        Activity form = newChapter(newCourse("Algebra", 0), "Equations");
        fillLesson(form, "Graphs", R.id.imgv_image);
        takePicture(form, new byte[]{1, 2, 3});
        click(form, R.id.txt_submit);
        answer();
        // Closes the lesson form before the course detail is opened.
        back();
        Activity edit = editLesson();
        String url = stored("lessons").getJSONArray("images").getString(0);
        File copy = new File(Utility.getAppPath() + "/Lesson/" + Utility.getFileNameFromUrl(url));
        // The form copies the stored picture to the app's Lesson folder; waiting until the copy
        // has all three bytes ensures that editing starts with the kept picture present.
        waitFor("the picture's copy", () -> copy.length() == 3);
        return edit;
    }

    @Test
    public void editedLessonIsStoredAndTheDetailShowsIt() throws Exception {
        newLesson(newChapter(newCourse("Algebra", 0), "Equations"), "Linear");
        Activity form = editLesson();

        assertEquals("https://video.test/Linear", text(form, R.id.edt_main_url));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_video).getVisibility());
        type(form, R.id.edt_tilte, "Quadratic");
        click(form, R.id.txt_submit);
        answer();
        back();
        settle();

        assertEquals("Quadratic", text(lessonRow(detail, 0, 0), R.id.txt_title));
        assertEquals("Quadratic", stored("lessons").getString("title"));
    }

    @Test
    public void refusedUploadOffersToTryAgainWhichSendsKeptAndNewPictures() throws Exception {
        Activity form = editImageLesson();
        // A second, one-byte camera picture added in the edit form.
        takePicture(form, new byte[]{7});
        // And one from "Files".
        File file = new File(form.getFilesDir(), "graph.png");
        Files.write(file.toPath(), new byte[]{9});
        attach(form, R.id.txt_open_file_atch, file);
        // A gallery pick whose content can't be read adds nothing.
        attach(form, R.id.txt_open_gal_atch, unreadable(form));
        stored("lessons").put("id", "9"); // for now the server can't find it
        click(form, R.id.txt_submit);

        waitFor("the retry", () -> dialog() != null && dialog().isShowing());
        // The server's refusal arrives as a toast, and the retry question as a dialog.
        assertEquals("Lesson not found or title missing", ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.try_again_server), dialogMessage());
        // Restores the id so that the retried request finds the lesson.
        stored("lessons").put("id", "1");
        // The negative button is the one that retries here.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // answer returns the message of the dialog that follows the retry.
        assertEquals("Lesson updated successfully", answer());
        JSONArray pictures = stored("lessons").getJSONArray("images");
        // The stored order is the file pick, then the new camera picture, then the kept one.
        assertArrayEquals(new byte[]{9}, served(pictures.getString(0)));
        assertArrayEquals(new byte[]{7}, served(pictures.getString(1)));
        assertArrayEquals(new byte[]{1, 2, 3}, served(pictures.getString(2)));
    }

    @Test
    public void deletedStoredPictureLeavesTheServer() throws Exception {
        Activity form = editImageLesson();
        RecyclerView pictures = form.findViewById(R.id.rv_image_listing);

        // Child 0 is the lesson's only, kept picture.
        click(pictures.getChildAt(0).findViewById(R.id.imgv_delete));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The delete completes asynchronously, so the test waits for the picture list to empty
        // before checking the server.
        waitFor("the delete", () -> pictures.getAdapter().getItemCount() == 0);
        assertEquals(0, stored("lessons").getJSONArray("images").length());
    }
}
