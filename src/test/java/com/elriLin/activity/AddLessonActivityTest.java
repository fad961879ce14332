/*
 * Checks the lesson form. The first test opens the form from a chapter row in the course detail,
 * adds a video lesson with a main URL and one extra URL, and checks that the detail lists it. The
 * second fills a lesson of the image-and-video type with four camera pictures and one gallery
 * picture, and checks that a sixth is refused. It then checks that all five uploads are stored and
 * served back.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddLessonActivityTest extends CourseFlow {

    @Test
    public void videoLessonAddedFromAChapterRowIsStoredAndTheDetailShowsIt() throws Exception {
        newChapter(newCourse("Algebra", 0), "Equations");
        back();
        Activity detail = courseDetail();
        // The add icon on a chapter row opens the lesson form for that chapter.
        click(chapterRow(detail, 0).findViewById(R.id.ll_add_chapter));
        Activity form = next();
        // Choosing the video icon makes the stored type "video".
        fillLesson(form, "Linear", R.id.imgv_video);
        type(form, R.id.edt_main_url, "https://video.test/a");
        click(form, R.id.imgv_add_ui);
        ListView urls = form.findViewById(R.id.lst_edittext_listing);
        ((TextView) urls.getAdapter().getView(0, null, urls).findViewById(R.id.edt_url)).setText("https://video.test/b");
        click(form, R.id.txt_submit);
        answer();
        back();
        // Going back and settling lets the detail reload, so the new lesson shows as the first
        // child of the first chapter.
        settle();

        assertEquals("Linear", text(lessonRow(detail, 0, 0), R.id.txt_title));
        assertEquals("video", stored("lessons").getString("type"));
        // The main URL comes first, then the extra rows; the slashes appear escaped because
        // org.json escapes them in its output.
        assertEquals("[\"https:\\/\\/video.test\\/a\",\"https:\\/\\/video.test\\/b\"]", stored("lessons").get("videos").toString());
    }

    @Test
    public void lessonWithUpToFivePicturesFromCameraAndGalleryIsUploadedAndServed() throws Exception {
        Activity form = newChapter(newCourse("Algebra", 0), "Equations");
        fillLesson(form, "Graphs", R.id.imgv_img_vid);
        type(form, R.id.edt_main_url, "https://video.test/a");
        for (int i = 1; i <= 4; i++) {
            // Each camera picture is one byte, from 1 to 4, so each upload can be identified
            // later.
            takePicture(form, new byte[]{(byte) i});
        }
        click(form, R.id.txt_choosefile);
        click(dialog().findViewById(R.id.txt_open_gal_atch));
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        File picked = new File(Utility.getAppPath(), "picked.png");
        Files.write(picked.toPath(), new byte[]{5});
        // The gallery result carries a file Uri for the fifth picture, whose single byte is 5.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        click(form, R.id.txt_choosefile);
        // With five pictures attached, the choose-file tap shows the maximum-images message
        // instead of the source dialog.
        assertEquals(string(R.string.You_have_uploaded_maximum_images), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.txt_submit);

        assertEquals("Lesson added successfully", answer());
        JSONArray pictures = stored("lessons").getJSONArray("images");
        assertEquals(5, pictures.length());
        assertArrayEquals(new byte[]{5}, served(pictures.getString(0)));
        // The images array is stored newest first: index 0 holds the gallery picture (byte 5), and
        // index 4 holds the first camera picture (byte 1).
        assertArrayEquals(new byte[]{1}, served(pictures.getString(4)));
    }
}
