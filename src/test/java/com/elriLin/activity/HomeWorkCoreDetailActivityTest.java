/*
 * Tests the homework detail screen using homework that was added through the list. The first test
 * checks the view counts against a view record seeded on the server, then downloads the sheet,
 * compares its bytes, opens it in the zoomable viewer and pinches it. The second test shows that a
 * downloaded PDF is opened in a WebView. The third cancels a download while the server is held
 * back and checks that the button still offers a download.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.elriLin.R;
import com.elriLin.global.Utility;
import com.elriLin.widget.ZoomableImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScaleGestureDetector;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import schoolserver.SchoolServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeWorkCoreDetailActivityTest extends HomeworkDriver {

    @Test
    public void detailCountsViewsDownloadsTheSheetAndZoomsIt() throws Exception {
        Activity list = homeworkList();
        File sheet = new File(list.getFilesDir(), "sheet.png");
        // A 40 x 20 image, so the viewer's bitmap can be recognised later by its width.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", sheet);
        // Subject position 2 (shown as Physics), dated today, attached to class row 0.
        list = addFromList(list, 2, 0, "Optics", sheet, 0);
        JSONObject stored = SchoolServer.data().getJSONArray("homework").getJSONObject(0);
        // One student has opened it in the student app.
        SchoolServer.data().put("homework_views", new JSONObject().put(stored.getString("id"),
                new JSONObject().put("2", Utility.getCurrentDate() + " 08:00:00")));

        clickRow((ListView) list.findViewById(R.id.lstv_remark), 0);
        Activity detail = next();
        settle();
        assertEquals("Optics", text(detail, R.id.txt_title_main));
        assertEquals(Utility.getCurrentDate1(), text(detail, R.id.txt_date_value));
        assertEquals("Physics", text(detail, R.id.txt_sub_value));
        assertEquals("Nirav Mehta", text(detail, R.id.txt_gvnby_value));
        // Three students are in the class: one view recorded above gives a view count of 1 and an
        // unviewed count of 3 - 1 = 2.
        assertEquals("3 " + string(R.string.Students), text(detail, R.id.txt_student_count_h));
        assertEquals("1", text(detail, R.id.txt_view_count_h));
        assertEquals("2", text(detail, R.id.txt_unview_count_h));
        // Tapping the view counts shows the student list, one row per student.
        click(detail, R.id.ll_view);
        settle();
        ListView students = detail.findViewById(R.id.lst_student);
        assertEquals(View.VISIBLE, students.getVisibility());
        assertEquals(3, students.getAdapter().getCount());

        click(detail, R.id.txt_dwnld);
        // The download completes in the background; the toast is the sign that it has ended.
        waitFor("the download", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        String name = Utility.getFileNameFromUrl(stored.getString("url"));
        assertEquals(name, text(detail, R.id.txt_file_name));
        File saved = new File(Utility.getAppPath() + "/Homework/" + name);
        // Checks that the saved copy is byte for byte the uploaded sheet.
        assertArrayEquals(Files.readAllBytes(sheet.toPath()), Files.readAllBytes(saved.toPath()));

        // After a download the same button turns into View, and its next click opens the saved
        // file.
        assertEquals(string(R.string.View), text(detail, R.id.txt_dwnld));
        click(detail, R.id.txt_dwnld);
        Activity doc = next();
        assertEquals(saved.getPath(), doc.getIntent().getStringExtra("data"));
        ZoomableImageView image = doc.findViewById(R.id.imgv_zoom);
        // The layout's placeholder shows at once; the sheet is 40 x 20.
        waitFor("the picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // The scale after the image has been fitted to the view; values[0] of the image matrix is
        // its x scale.
        float fitted = scale(image);
        // A pinch: the view's detector (Robolectric's stand-in) reports a scale factor of 2.
        Field field = ZoomableImageView.class.getDeclaredField("scaleDetector");
        field.setAccessible(true);
        ScaleGestureDetector detector = (ScaleGestureDetector) field.get(image);
        ShadowScaleGestureDetector pinch = shadowOf(detector);
        pinch.setScaleFactor(2f);
        // Calls the view's scale listener directly with the factor set above.
        pinch.getListener().onScale(detector);
        // The fitted scale times the pinch factor 2, within a tolerance of 0.001.
        assertEquals(2 * fitted, scale(image), 0.001);
    }

    @Test
    public void aDownloadedPdfIsViewedInTheWebViewer() throws Exception {
        Activity list = homeworkList();
        File sheet = new File(list.getFilesDir(), "sheet.pdf");
        // A four-byte file; only its .pdf name and the download matter here.
        Files.write(sheet.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        list = addFromList(list, 2, 0, "Optics", sheet, 0);
        clickRow((ListView) list.findViewById(R.id.lstv_remark), 0);
        Activity detail = next();
        settle();
        click(detail, R.id.txt_dwnld);
        waitFor("the download", () -> ShadowToast.getTextOfLatestToast() != null);

        click(detail, R.id.txt_dwnld);
        // The WebView replaces the content view, so it is found as the content root's first child.
        View shown = ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof WebView);
        String url = SchoolServer.data().getJSONArray("homework").getJSONObject(0).getString("url");
        // The viewer loads a URL that ends with "url=" followed by the stored file URL.
        assertTrue(shadowOf((WebView) shown).getLastLoadedUrl().endsWith("url=" + url));
    }

    @Test
    public void aCancelledDownloadLeavesNothingToView() throws Exception {
        Activity list = homeworkList();
        File sheet = new File(list.getFilesDir(), "sheet.png");
        Files.write(sheet.toPath(), new byte[]{1, 2, 3});
        list = addFromList(list, 2, 0, "Optics", sheet, 0);
        clickRow((ListView) list.findViewById(R.id.lstv_remark), 0);
        Activity detail = next();
        settle();
        synchronized (SchoolServer.class) {
            // The server sends nothing until the user has cancelled.
            click(detail, R.id.txt_dwnld);
            waitFor("the download to start", () -> downloading());
            ShadowDialog.getLatestDialog().cancel();
            // Lets the cancel be handled while the lock is still held, so no server reply has been
            // sent yet.
            idle();
        }
        // Once the lock is released, the test waits until the background task has stopped.
        waitFor("the download to stop", () -> !downloading());
        back();
        clickRow((ListView) list.findViewById(R.id.lstv_remark), 0);
        // The reopened detail still offers the download, so nothing was recorded as downloaded.
        assertEquals(string(R.string.dowenload), text(next(), R.id.txt_dwnld));
    }

    private static boolean downloading() {
        // Reports a download as running while another thread has a doInBackground frame on its
        // stack.
        return anotherThreadRuns(frame -> frame.getMethodName().equals("doInBackground"));
    }

    private static float scale(ZoomableImageView image) {
        // A 3 x 3 matrix has nine values, and index 0 is its x scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[0];
    }
}
