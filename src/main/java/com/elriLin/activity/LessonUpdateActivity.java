/*
 * Lets a teacher edit an existing lesson and send the changes to the server. onCreate reads the
 * lesson JSON passed in the launching intent under "data" and fills the title, description and
 * duration fields. It selects the image, video or both panel by simulating a click on the matching
 * type icon, and starts a background download of each existing image into the app's Lesson folder.
 * Images live in the shared list GlobalAppConfiguration.addImageListingDataArrayList, which
 * camera, gallery and file picks prepend to, and extra video URLs live in addEditextArray beside
 * the main URL field. On submit, checkValidation gates updateLesson, which posts a plain form when
 * the image list is empty and otherwise builds a multipart upload on a worker thread, mapping
 * remote images to their downloaded copies. Success clears the fields, flags the course screens to
 * reload and goes back, while failure offers a retry dialog.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.elriLin.R;
import com.elriLin.adaptor.AddImageListingAdapter;
import com.elriLin.adaptor.EdittextListingAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.api.MultipartUtility;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.AddImageListingData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

//update lesson Activity
public class LessonUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type selector icons; which one is tinted with the theme colour follows which of ll_image and
     * ll_video are visible.
     */
    ImageView imgv_back, imgv_image, imgv_video, imgv_img_vid, imgv_add_ui;
    /**
     * The visibility of these two panels is the real lesson type state: both visible means "both",
     * and one visible means "image" or "video". Validation and updateLesson read the type from
     * here.
     */
    LinearLayout ll_image, ll_video;
    TextView txt_choosefile, txt_submit, txt_title;
    EditText edt_tilte, edt_description, edt_duration, edt_main_url;

    RecyclerView rv_image_listing;
    AddImageListingAdapter addImageListingAdapter;
    /**
     * Path of the most recently picked or captured image, reset before each pick result is
     * handled.
     */
    String final_path = "";
    EdittextListingAdapter edittextListingAdapter;
    /**
     * Extra video URL rows shown in lst_edittext_listing. The first server video goes into
     * edt_main_url instead, so this holds the second video onward plus any blank rows the user
     * adds.
     */
    ArrayList<AddImageListingData> addEditextArray = new ArrayList<>();
    public ListView lst_edittext_listing;
    ProgressDialog pd;
    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    Properties properties;
    /**
     * Lesson JSON from the intent; setVideoData and setImageData read its arrays after setAllData
     * parses it.
     */
    JSONObject jsonObjectMain;
    /**
     * Ids taken from the lesson JSON and sent back unchanged with every update request.
     */
    String courseId, chapterId, lession_id;
    /**
     * Holds only the most recently started image download; earlier tasks keep running but are no
     * longer referenced here.
     */
    private AsyncTask mMyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lesson);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
        // The order matters. setData clears the shared image list and empties the Lesson folder
        // before setAllData starts new downloads into it. setLitionar must also register the click
        // listeners before setAllData calls performClick on a type icon, or the panels would not
        // change.
        setAllData();
    }

    private void initialize() {
        // context is set first because every later setup step reads it.
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(LessonUpdateActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // Endpoint URLs come from rest.properties in assets; updateLesson joins its MainUrl and
        // updateLesson keys.
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        rv_image_listing = findViewById(R.id.rv_image_listing);
        lst_edittext_listing = findViewById(R.id.lst_edittext_listing);
        edt_tilte = findViewById(R.id.edt_tilte);
        edt_description = findViewById(R.id.edt_description);
        txt_choosefile = findViewById(R.id.txt_choosefile);
        txt_title = findViewById(R.id.txt_title);
        edt_duration = findViewById(R.id.edt_duration);
        txt_submit = findViewById(R.id.txt_submit);
        imgv_video = findViewById(R.id.imgv_video);
        imgv_image = findViewById(R.id.imgv_image);
        imgv_img_vid = findViewById(R.id.imgv_img_vid);
        imgv_add_ui = findViewById(R.id.imgv_add_ui);
        edt_main_url = findViewById(R.id.edt_main_url);
        ll_video = findViewById(R.id.ll_video);
        ll_image = findViewById(R.id.ll_image);
    }

    private void setData() {
        // The image list is static and shared, so entries left by an earlier screen are dropped
        // before the adapter is bound to it.
        GlobalAppConfiguration.addImageListingDataArrayList.clear();
        txt_title.setText(context.getResources().getString(R.string.UpdateLesson));
        txt_submit.setText(context.getResources().getString(R.string.Update));
        // Starts with all three type icons grey; the real selection is applied later from the
        // lesson's type.
        deselectType();
        edittextListingAdapter = new EdittextListingAdapter(context, addEditextArray);
        lst_edittext_listing.setAdapter(edittextListingAdapter);
        try {
            // Removes images downloaded for a previous edit so that only this lesson's files sit
            // in the folder. Any failure is swallowed and the screen still loads.
            deleteFiles(Utility.getAppPath() + "/Lesson/");
        } catch (Exception e) {

        }
    }

    private void setAllData() {
        try {
            // A missing extra, malformed JSON or any missing key throws JSONException and leaves
            // the remaining fields unset; the exception is only printed.
            jsonObjectMain = new JSONObject(getIntent().getStringExtra("data"));
            lession_id = jsonObjectMain.getString("id");
            // The adapter gets the lesson id along with the shared list, and is created before
            // setImageData fills that list.
            addImageListingAdapter = new AddImageListingAdapter(context, GlobalAppConfiguration.addImageListingDataArrayList, lession_id);
            rv_image_listing.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rv_image_listing.setAdapter(addImageListingAdapter);

            courseId = jsonObjectMain.getString("course_id");
            chapterId = jsonObjectMain.getString("chapter_id");
            edt_tilte.setText(jsonObjectMain.getString("title"));
            edt_description.setText(jsonObjectMain.getString("description"));
            edt_duration.setText(jsonObjectMain.getString("duration"));
            // performClick runs onClick, which shows the matching panels and tints the icon. A
            // type other than the three listed leaves every panel as the layout defines it.
            if (jsonObjectMain.getString("type").equals("both")) {
                imgv_img_vid.performClick();
                setVideoData();
                setImageData();
            } else if (jsonObjectMain.getString("type").equals("image")) {
                imgv_image.performClick();
                setImageData();
            } else if (jsonObjectMain.getString("type").equals("video")) {
                imgv_video.performClick();
                setVideoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A lesson without a video array throws here; setAllData catches it, so on the both path
     * setImageData is then skipped.
     */
    private void setVideoData() throws JSONException {
        // Example: videos [v0, v1, v2] put v0 in the main URL field and add rows for v1 and v2,
        // each flagged true.
        for (int i = 0; i < jsonObjectMain.getJSONArray("video").length(); i++) {
            if (i == 0) {
                edt_main_url.setText(jsonObjectMain.getJSONArray("video").getJSONObject(i).getString("video"));
            } else {
                addEditextArray.add(new AddImageListingData("", jsonObjectMain.getJSONArray("video").getJSONObject(i).getString("video"), "", true));
            }
        }
        edittextListingAdapter.notifyDataSetChanged();
        // The list sits inside the scrolling form, so its height is recomputed after each change
        // to show every row.
        Utility.setCommonListViewHeightBasedOnChildren(lst_edittext_listing);
    }

    private void setImageData() throws JSONException {
        for (int i = 0; i < jsonObjectMain.getJSONArray("image").length(); i++) {

            // The remote file_name URL is stored as the image path. updateLesson later recognises
            // it by its "http" and uploads the downloaded copy instead.
            GlobalAppConfiguration.addImageListingDataArrayList.add(new AddImageListingData("", jsonObjectMain.getJSONArray("image").getJSONObject(i).getString("file_name"), jsonObjectMain.getJSONArray("image").getJSONObject(i).getString("file_name"), true));
            // Each image gets its own download task, started before the adapter is told about the
            // new entries.
            mMyTask = new DownloadTask(context).execute(jsonObjectMain.getJSONArray("image").getJSONObject(i).getString("file_name"));
        }
        addImageListingAdapter.notifyDataSetChanged();
    }

    private void setLitionar() {
        txt_choosefile.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
        imgv_video.setOnClickListener(this);
        imgv_image.setOnClickListener(this);
        imgv_img_vid.setOnClickListener(this);
        imgv_add_ui.setOnClickListener(this);
    }

    private void setColor() {
        imgv_add_ui.setColorFilter(context.getResources().getColor(R.color.add_ui));
    }

    @Override
    public void onClick(View v) {
        // One listener serves all seven clickable views and picks the branch by comparing view
        // identity.
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_choosefile) {
            // A count above 4 means five images are already listed, so no picker is offered.
            if (addImageListingAdapter.getItemCount() > 4) {
                Utility.errDialog(context.getString(R.string.You_have_uploaded_maximum_images), context);
            } else {
                // If permissions are still missing, the picker waits for
                // onRequestPermissionsResult to open it.
                if (Utility.checkAndRequestPermissions(context)) {
                    openFilePicker();
                }
            }
        } else if (v == txt_submit) {
            checkValidation();
        } else if (v == imgv_add_ui) {
            addEditText();
        } else if (v == imgv_image) {
            // Tapping the image icon while image alone is shown turns it off and leaves no type
            // selected. Otherwise image becomes the only visible panel.
            if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.GONE) {
                deselectType();
                ll_image.setVisibility(View.GONE);
            } else {
                deselectType();
                imgv_image.setColorFilter(context.getResources().getColor(R.color.theme));
                // Below Jelly Bean setBackground does not exist, so the deprecated
                // setBackgroundDrawable is used; the same split recurs for every icon.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imgv_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                } else {
                    imgv_image.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                }
                ll_image.setVisibility(View.VISIBLE);
                ll_video.setVisibility(View.GONE);
            }
        } else if (v == imgv_img_vid) {
            // Tapping both while both panels are visible hides them and deselects all; otherwise
            // both panels are shown.
            if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.VISIBLE) {
                deselectType();
                ll_image.setVisibility(View.GONE);
                ll_video.setVisibility(View.GONE);
            } else {
                deselectType();
                imgv_img_vid.setColorFilter(context.getResources().getColor(R.color.theme));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imgv_img_vid.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                } else {
                    imgv_img_vid.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                }
                ll_image.setVisibility(View.VISIBLE);
                ll_video.setVisibility(View.VISIBLE);
            }
        } else if (v == imgv_video) {
            // Same toggle as the image icon, with the roles of the two panels swapped.
            if (ll_video.getVisibility() == View.VISIBLE && ll_image.getVisibility() == View.GONE) {
                deselectType();
                ll_video.setVisibility(View.GONE);
            } else {
                deselectType();
                imgv_video.setColorFilter(context.getResources().getColor(R.color.theme));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imgv_video.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                } else {
                    imgv_video.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
                }
                ll_image.setVisibility(View.GONE);
                ll_video.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addEditText() {
        // Adds a blank, unflagged row. Validation and updateLesson skip blank rows when they
        // collect video URLs.
        addEditextArray.add(new AddImageListingData("", "", "", false));
        edittextListingAdapter.notifyDataSetChanged();
        Utility.setCommonListViewHeightBasedOnChildren(lst_edittext_listing);
    }

    /**
     * Resets every icon to grey. Callers then tint the chosen one, so at most one icon looks
     * selected.
     */
    private void deselectType() {
        imgv_image.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        imgv_video.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        imgv_img_vid.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imgv_image.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
            imgv_img_vid.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
            imgv_video.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
        } else {
            imgv_image.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
            imgv_img_vid.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
            imgv_video.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_gray_15));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 102 is the camera result: the captured file at Utility.camera is used only if it
            // exists. 103 is the gallery pick, 2 the file chooser's. New images go in at index 0, so
            // the newest image shows first.
            if (requestCode == GlobalAppConfiguration.RESULT_TAKE) {
                final_path = "";
                File f = new File(Utility.camera + "");
                if (f.exists()) {
                    final_path = Utility.camera + "";
                    GlobalAppConfiguration.addImageListingDataArrayList.add(0, new AddImageListingData("", Utility.camera + "", "file://" + Utility.camera, false));
                }
                addImageListingAdapter.notifyDataSetChanged();
            } else if (requestCode == GlobalAppConfiguration.RESULT_GALLARY || requestCode == 2) {
                final_path = "";
                // If the URI cannot be resolved to a path, filePath stays null and nothing is
                // added, though the adapter is still refreshed.
                Uri uri = data.getData();
                String filePath = null;
                File file = null;
                try {
                    filePath = Utility.getRealPathFromURI(context, uri);
                    file = new File(filePath + "");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (!(filePath == null)) {
                    final_path = filePath;
                    GlobalAppConfiguration.addImageListingDataArrayList.add(0, new AddImageListingData("", filePath + "", "file://" + file, false));

                }
                addImageListingAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GlobalAppConfiguration.REQUEST_PERMISSION_CAM_STORAGE:
                // Only the first result is checked, so checkAndRequestPermissions runs again to
                // confirm the rest before the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.checkAndRequestPermissions(context)) {
                        openFilePicker();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void openFilePicker() {
        // A title-less, cancelable dialog offering camera, gallery and file chooser; each choice
        // dismisses it after launching.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_attach_dialog);
        TextView txt_open_gal_atch = dialog.findViewById(R.id.txt_open_gal_atch);
        TextView txt_take_pic_atch = dialog.findViewById(R.id.txt_take_pic_atch);
        TextView txt_open_file_atch = dialog.findViewById(R.id.txt_open_file_atch);

        txt_take_pic_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera(context);
                dialog.dismiss();
            }
        });

        txt_open_gal_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallry(context);
                dialog.dismiss();
            }
        });

        txt_open_file_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showFileChooser(context);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Going back uses Utility.gotoBack rather than the default finish.
        Utility.gotoBack(context);
    }

    private void checkValidation() {
        String val = "";

        // The else-if chain reports only the first empty field, so filling fields one by one shows
        // a single message each time.
        if (edt_tilte.getText().toString().equals("")) {
            val = val + "\n" + context.getResources().getString(R.string.err_title);
        } else if (edt_description.getText().toString().equals("")) {
            val = val + "\n" + context.getResources().getString(R.string.err_desc);
        } else if (edt_duration.getText().toString().equals("")) {
            val += "\n" + context.getResources().getString(R.string.EnterDuration);
        }

        if (val.isEmpty()) {
            // Type checks run only when the text fields pass. Both needs at least one image and a
            // video URL, image alone needs an image, and video alone needs a URL.
            if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.VISIBLE) {
                if (GlobalAppConfiguration.addImageListingDataArrayList.size() == 0) {
                    val += "\n" + context.getResources().getString(R.string.PlaeseSelectImage);
                } else {
                    String vid_url = "";
                    if (addEditextArray.size() > 0) {
                        // The loop stops at the first non-empty extra URL; here vid_url only
                        // records whether one exists.
                        for (int i = 0; i < addEditextArray.size(); i++) {
                            if (!addEditextArray.get(i).getImgPath().equals("")) {
                                vid_url = vid_url + "," + addEditextArray.get(i).getImgPath();
                                break;
                            }
                        }
                    }

                    // Passes when either the main URL or any extra row is filled.
                    if (edt_main_url.getText().toString().equals("") && vid_url.equals(""))
                        val += "\n" + context.getResources().getString(R.string.PlaeseEnterVideoURL);
                }

            } else {
                if (ll_image.getVisibility() == View.VISIBLE) {
                    if (GlobalAppConfiguration.addImageListingDataArrayList.size() == 0) {
                        val += "\n" + context.getResources().getString(R.string.PlaeseSelectImage);
                    }
                } else if (ll_video.getVisibility() == View.VISIBLE) {
                    String vid_url = "";
                    if (addEditextArray.size() > 0) {
                        for (int i = 0; i < addEditextArray.size(); i++) {
                            if (!addEditextArray.get(i).getImgPath().equals("")) {
                                vid_url = vid_url + "," + addEditextArray.get(i).getImgPath();
                                break;
                            }
                        }
                    }

                    if (edt_main_url.getText().toString().equals("") && vid_url.equals(""))
                        val += "\n" + context.getResources().getString(R.string.PlaeseEnterVideoURL);
                }
            }
        }

        if (val.isEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                updateLesson();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else {
            // Each message is prefixed with a newline, so substring(1) drops the leading one
            // before the dialog shows.
            Utility.errDialog(val.substring(1), context);
        }

    }

    private void updateLesson() {
        // The progress dialog is kept in pd so the response handlers on either path can dismiss
        // it.
        pd = Utility.showProgressDialog(context);
        String type = "";
        // If neither panel is visible, type stays empty and is sent as such.
        if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.VISIBLE) {
            type = "both";
        } else if (ll_video.getVisibility() == View.VISIBLE) {
            type = "video";
        } else if (ll_image.getVisibility() == View.VISIBLE) {
            type = "image";
        }
        // Each non-empty URL, main field first, is appended with a ", " prefix. Example: main "a"
        // with rows "b" and "" gives ", a, b", and the request sends substring(1), which is " a,
        // b".
        String vid_url = "";
        if (addEditextArray.size() > 0) {
            if (!edt_main_url.getText().toString().equals("")) {
                vid_url = vid_url + ", " + edt_main_url.getText().toString();
            }

            for (int i = 0; i < addEditextArray.size(); i++) {
                if (!addEditextArray.get(i).getImgPath().equals("")) {
                    vid_url = vid_url + ", " + addEditextArray.get(i).getImgPath();
                }
            }
        } else {

            if (!edt_main_url.getText().toString().equals("")) {
                vid_url = vid_url + ", " + edt_main_url.getText().toString();
            }

        }

        // With no URLs at all the value becomes ",", so substring(1) sends an empty string rather
        // than throwing on an empty one.
        if (vid_url.equals("")) {
            vid_url = vid_url + ",";
        }

        // Without images the update goes as a form-encoded POST through AndroidNetworking, and its
        // callbacks handle the reply.
        if (GlobalAppConfiguration.addImageListingDataArrayList.size() == 0) {
            AndroidNetworking.post(properties.getProperty("MainUrl") + properties.getProperty("updateLesson"))
                    .addHeaders("Auth-Key", GlobalAppConfiguration.auth).addHeaders("Client-Service", GlobalAppConfiguration.client)
                    .addBodyParameter("title", edt_tilte.getText().toString().trim())
                    .addBodyParameter("description", edt_description.getText().toString().trim())
                    .addBodyParameter("duration", edt_duration.getText().toString().trim())
                    .addBodyParameter("teacher_id", appPrefrece.getUserId())
                    .addBodyParameter("chapter_id", chapterId)
                    .addBodyParameter("course_id", courseId)
                    .addBodyParameter("lession_id", lession_id)
                    .addBodyParameter("type", type)
                    .addBodyParameter("video", vid_url.substring(1))
                    .setPriority(Priority.HIGH)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Utility.dismissProgressDialog(pd);
                    try {

                        // A reply without a message key is only printed: the progress dialog is
                        // gone and no dialog follows.
                        runOnUiClearAllData(response.getString("message").toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(2, false);
                }
            });
        } else {
            // The worker thread's Runnable can capture only effectively final locals, hence these
            // copies.
            final String finaltype = type;
            final String finalvid_url = vid_url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request is built and sent on this worker thread, and the text fields
                        // are read from it as well.
                        MultipartUtility multipart = new MultipartUtility(properties.getProperty("MainUrl") + properties.getProperty("updateLesson"), "UTF-8");
                        multipart.addFormField("title", edt_tilte.getText().toString().trim());
                        multipart.addFormField("description", edt_description.getText().toString().trim());
                        multipart.addFormField("duration", edt_duration.getText().toString().trim());
                        multipart.addFormField("teacher_id", appPrefrece.getUserId());
                        multipart.addFormField("chapter_id", chapterId);
                        multipart.addFormField("course_id", courseId);
                        multipart.addFormField("type", finaltype);
                        multipart.addFormField("lession_id", lession_id);
                        multipart.addFormField("video", finalvid_url.substring(1));

                        if (GlobalAppConfiguration.addImageListingDataArrayList.size() > 0) {
                            for (int i = 0; i < GlobalAppConfiguration.addImageListingDataArrayList.size(); i++) {

                                // An image that came from the server is uploaded from its copy in
                                // the Lesson folder, found by the last path segment of its URL. If
                                // adding that part fails, the image is skipped silently.
                                if (GlobalAppConfiguration.addImageListingDataArrayList.get(i).getImgPath().contains("http")) {
                                    try {
                                        String img_url = GlobalAppConfiguration.addImageListingDataArrayList.get(i).getImgPath();
                                        multipart.addFilePart("images[]", new File(Utility.getAppPath() + "/Lesson/" + img_url.substring(img_url.lastIndexOf('/') + 1)));
                                    } catch (Exception e) {

                                    }
                                } else {
                                    multipart.addFilePart("images[]", new File(GlobalAppConfiguration.addImageListingDataArrayList.get(i).getImgPath()));
                                }

                            }
                        } else {
                            // An empty images[] field is sent when the list holds no entries.
                            multipart.addFormField("images[]", "");
                        }

                        // uploadFile runs on this worker thread, which is why its dialogs and
                        // toasts go through runOnUiThread.
                        uploadFile(multipart);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                        errDialogTryAgain(2, false);
                    }
                }
            }).start();
        }
    }

    public void uploadFile(MultipartUtility multipartUtility) {
        try {
            // finish completes the request and returns the response as a list of strings; each is
            // parsed as its own JSON object.
            List<String> response = multipartUtility.finish();
            for (String line : response) {
                try {
                    Utility.dismissProgressDialog(pd);
                    JSONObject jsonObject = new JSONObject(line);
                    // Success is a type field equal to "sucess" in any letter case. Anything else
                    // shows the server message as a toast and offers a retry.
                    if (jsonObject.getString("type").equalsIgnoreCase("sucess")) {
                        runOnUiClearAllData(jsonObject.getString("message").toString());
                        Utility.dismissProgressDialog(pd);

                    } else {
                        runOnUiToastMessage(jsonObject.getString("message"));
                        Utility.dismissProgressDialog(pd);
                        errDialogTryAgain(2, false);
                    }
                } catch (JSONException e) {
                    // A line that is not JSON, or lacks type or message, also leads to the retry
                    // dialog.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                    errDialogTryAgain(2, false);
                }
            }
        } catch (IOException e) {
            Utility.dismissProgressDialog(pd);
            e.printStackTrace();
            errDialogTryAgain(2, false);
        }
    }

    private void runOnUiToastMessage(final String msg) {
        // Toasts must be shown from the UI thread, and this is called from the upload thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.dismissProgressDialog(pd);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void runOnUiClearAllData(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the course list for reloading as soon as the update succeeds, before the
                // user confirms.
                GlobalAppConfiguration.isCourseListApicall = true;
                edt_tilte.setText("");
                edt_description.setText("");
                edt_duration.setText("");

                // successAndBAck builds an AlertDialog, which needs the UI thread, so it is called
                // inside this Runnable.
                successAndBAck(msg);

            }
        });
    }

    private void successAndBAck(final String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(msg);
        // The dialog is not cancelable, so the only way out is OK, which sets both reload flags
        // and leaves the screen.
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GlobalAppConfiguration.isCourseListApicall = true;
                GlobalAppConfiguration.isCourseDetailApicall = true;
                Utility.gotoBack(context);
            }
        });
        alert.show();
    }

    /**
     * A count of 2 means the lesson update is retried. If the network is still missing, the
     * dialog is shown again with the network message instead of retrying.
     */
    public void errDialogTryAgain(final int count, final boolean networkNotAvl) {
        // Both buttons cancel the dialog; only Try again does anything further.
        final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.alert));
        if (networkNotAvl) {
            alert.setMessage(context.getResources().getString(R.string.network));
        } else {
            alert.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        alert.setCancelable(false);
        alert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    if (count == 2) {
                        updateLesson();
                    }
                } else {
                    errDialogTryAgain(count, true);
                }
            }
        });

        // uploadFile calls this from the upload thread; the dialog is made on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    public void openCamera(final Context context) {
        // Without the permission a request is made and the camera does not open, so the user must
        // choose again after granting it.
        boolean value = Utility.checkIfAlreadyCameraPermission(context);
        if (!value) {
            Utility.requestForCameraPermission(context);
        } else {
            Utility.imgfrmcptr(context);
        }
    }


    public void openGallry(final Context context) {
        // Gallery access is gated on the same permission check as the camera.
        boolean value = Utility.checkIfAlreadyCameraPermission(context);
        if (!value) {
            Utility.requestForCameraPermission(context);
        } else {

            // Started from the passed context, so the pick returns to onActivityResult under
            // RESULT_GALLARY.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, GlobalAppConfiguration.RESULT_GALLARY);

        }
    }

    /**
     * Deletes the folder recursively with "rm -r", and waits for it so that downloads started
     * next are not removed. An exec failure is ignored.
     */
    public void deleteFiles(String moveTo) {
        File dir = new File(moveTo);
        // A missing folder is left alone, so the first run does nothing.
        if (dir.exists()) {
            String[] command = {"rm", "-r", moveTo};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command).waitFor();
            } catch (IOException | InterruptedException e) {

            }
        }
    }

    /**
     * Downloads one URL into the Lesson folder under the name Utility.getFileNameFromUrl gives.
     * The result is null on success or cancellation and an error string otherwise, and
     * onPostExecute ignores it.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used, so each task handles one image.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                try {
                    // The Lesson folder is created on demand, since deleteFiles may have removed
                    // it.
                    File f = new File(Utility.getAppPath() + "/Lesson");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    output = new FileOutputStream(Utility.getAppPath() + "/Lesson/" + Utility.getFileNameFromUrl(sUrl[0]));
                } catch (Exception e) {
                    return e.toString();
                }

                // Copies in 4096-byte chunks. Example: 2048 of 8192 bytes read gives progress
                // 2048*100/8192 = 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled task stops mid-copy; the output is closed but the partial file
                    // is not deleted.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams close and the connection disconnects on every exit, including the early
                // returns above; close errors are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress is published, but this override only calls super, so nothing displays it.
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


}
