/*
 * Lets a teacher build a lesson (title, description, duration, a type of image, video or both,
 * picked pictures and any number of video URLs) and send it to the addLesson endpoint. The three
 * type buttons toggle the visibility of ll_image and ll_video, and that visibility is the only
 * record of the chosen type: checkValidation and addLesson both read it back. Picked images go
 * into the shared GlobalAppConfiguration.addImageListingDataArrayList, which setData clears and
 * the horizontal adapter shows. Submitting runs checkValidation, then addLesson, which sends
 * either a plain form post or a multipart upload; both paths end in handleResponse on the UI
 * thread, and a failure opens errDialogTryAgain, whose retry calls addLesson again.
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
import android.os.Build;
import android.os.Bundle;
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
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.api.MultipartUtility;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.AddImageListingData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a lesson to the chapter given by the "courseId" and "chapterId" extras. Same form and
 * sending as LessonUpdateActivity, on the same layout, without a lesson id or existing images.
 */
public class AddLessonActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgv_back, imgv_image, imgv_video, imgv_img_vid, imgv_add_ui;
    /**
     * These two sections are both the media inputs and the state of the chosen lesson type; their
     * visibilities are read back when validating and when building the type field.
     */
    LinearLayout ll_image, ll_video;
    TextView txt_choosefile, txt_submit;
    EditText edt_tilte, edt_description, edt_duration, edt_main_url;

    RecyclerView rv_image_listing;
    AddImageListingAdapter addImageListingAdapter;
    EdittextListingAdapter edittextListingAdapter;
    /**
     * Extra URL rows shown by lst_edittext_listing; each entry's imgPath holds a video URL, as
     * hasExtraUrl and addLesson read it, and addEditText appends blank ones.
     */
    ArrayList<AddImageListingData> addEditextArray = new ArrayList<>();
    ListView lst_edittext_listing;
    /**
     * Shared by addLesson and handleResponse: the dialog opened when sending starts is the one
     * dismissed when the reply or error arrives.
     */
    ProgressDialog pd;
    Context context;
    AppPrefrece appPrefrece;
    /**
     * REST endpoint names loaded from the rest.properties asset; addLesson joins MainUrl and
     * addLesson from it into the post URL.
     */
    Properties properties;
    /**
     * Taken from the launching intent in setData and sent unchanged as course_id and chapter_id; a
     * missing extra stays null.
     */
    String courseId, chapterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lesson);
        // initialize must run first because it sets context, which setData, deselectType and
        // setColor use; setView must come before setData and setLitionar, which dereference the
        // looked-up views.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(AddLessonActivity.this);
        appPrefrece = new AppPrefrece(context);
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        rv_image_listing = findViewById(R.id.rv_image_listing);
        lst_edittext_listing = findViewById(R.id.lst_edittext_listing);
        edt_tilte = findViewById(R.id.edt_tilte);
        edt_description = findViewById(R.id.edt_description);
        txt_choosefile = findViewById(R.id.txt_choosefile);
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

    /**
     * The shared image list is cleared so images picked on an earlier screen do not carry over.
     */
    private void setData() {
        courseId = getIntent().getStringExtra("courseId");
        chapterId = getIntent().getStringExtra("chapterId");
        GlobalAppConfiguration.addImageListingDataArrayList.clear();
        // Gives all three type buttons the gray, unselected look; the sections' visibility is not
        // changed here.
        deselectType();
        // The adapter is given the shared list itself, so onActivityResult only adds to that list
        // and calls notifyDataSetChanged.
        addImageListingAdapter = new AddImageListingAdapter(context, GlobalAppConfiguration.addImageListingDataArrayList);
        rv_image_listing.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_image_listing.setAdapter(addImageListingAdapter);
        edittextListingAdapter = new EdittextListingAdapter(context, addEditextArray);
        lst_edittext_listing.setAdapter(edittextListingAdapter);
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
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_choosefile) {
            // At most 5 images: the picker opens only while there are 4 or fewer.
            if (addImageListingAdapter.getItemCount() > 4) {
                Utility.errDialog(context.getString(R.string.You_have_uploaded_maximum_images), context);
            } else {
                if (Utility.checkAndRequestPermissions(context)) {
                    openFilePicker();
                }
            }
        } else if (v == txt_submit) {
            checkValidation();
        } else if (v == imgv_add_ui) {
            addEditText();
        } else if (v == imgv_image) {
            // Image button: if image alone is already showing, a second tap clears the choice and
            // hides it; otherwise it switches to image only and hides the video section.
            if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.GONE) {
                deselectType();
                ll_image.setVisibility(View.GONE);
            } else {
                selectType(imgv_image);
                ll_image.setVisibility(View.VISIBLE);
                ll_video.setVisibility(View.GONE);
            }
        } else if (v == imgv_img_vid) {
            // Both button toggles the same way: with both sections showing it hides them and
            // clears the highlight, otherwise it highlights itself and shows both.
            if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.VISIBLE) {
                deselectType();
                ll_image.setVisibility(View.GONE);
                ll_video.setVisibility(View.GONE);
            } else {
                selectType(imgv_img_vid);
                ll_image.setVisibility(View.VISIBLE);
                ll_video.setVisibility(View.VISIBLE);
            }
        } else if (v == imgv_video) {
            // Video button mirrors the image case: video alone showing means a second tap clears
            // it, otherwise only video is shown.
            if (ll_video.getVisibility() == View.VISIBLE && ll_image.getVisibility() == View.GONE) {
                deselectType();
                ll_video.setVisibility(View.GONE);
            } else {
                selectType(imgv_video);
                ll_image.setVisibility(View.GONE);
                ll_video.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addEditText() {
        // The new row's imgPath starts empty, so it counts as no URL for validation and sending
        // until it is filled.
        addEditextArray.add(new AddImageListingData("", "", "", false));
        edittextListingAdapter.notifyDataSetChanged();
        Utility.setCommonListViewHeightBasedOnChildren(lst_edittext_listing);
    }

    /**
     * Highlights the chosen type with the theme colour after clearing the other two.
     */
    private void selectType(ImageView imageView) {
        deselectType();
        imageView.setColorFilter(context.getResources().getColor(R.color.theme));
        // setBackground exists only from API 16 (Jelly Bean), so older devices set the same
        // drawable through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
        } else {
            imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_8));
        }
    }

    private void deselectType() {
        imgv_image.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        imgv_video.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        imgv_img_vid.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        // Same API split as in selectType, applied to all three buttons.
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

    /**
     * 102 is the camera (file at Utility.camera), 103 the gallery. New images go in at index 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery result leaves the list untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == GlobalAppConfiguration.RESULT_TAKE) {
                File f = new File(Utility.camera + "");
                if (f.exists()) {
                    GlobalAppConfiguration.addImageListingDataArrayList.add(0, new AddImageListingData("", Utility.camera + "", "file://" + Utility.camera, false));
                }
                addImageListingAdapter.notifyDataSetChanged();
            } else if (requestCode == GlobalAppConfiguration.RESULT_GALLARY) {
                Uri uri = data.getData();
                String filePath = null;
                File file = null;
                try {
                    // If path resolution throws, filePath stays null and nothing is added; the
                    // adapter is refreshed either way.
                    filePath = Utility.getRealPathFromURI(context, uri);
                    file = new File(filePath + "");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (!(filePath == null)) {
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
                // Only the first grant result is looked at; checkAndRequestPermissions then checks
                // again and may ask once more before the picker opens.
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

    /**
     * Camera or gallery only; the dialog's file option is hidden because nothing here handles
     * its result.
     */
    public void openFilePicker() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_attach_dialog);
        TextView txt_open_gal_atch = dialog.findViewById(R.id.txt_open_gal_atch);
        TextView txt_take_pic_atch = dialog.findViewById(R.id.txt_take_pic_atch);
        dialog.findViewById(R.id.txt_open_file_atch).setVisibility(View.GONE);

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

        dialog.show();
    }

    public void openCamera(final Context context) {
        // Without the permission it is requested and nothing opens, so the user picks the option
        // again after granting; otherwise Utility.imgfrmcptr starts the capture that returns as
        // RESULT_TAKE.
        if (!Utility.checkIfAlreadyCameraPermission(context)) {
            Utility.requestForCameraPermission(context);
        } else {
            Utility.imgfrmcptr(context);
        }
    }

    public void openGallry(final Context context) {
        // Uses the same permission check as openCamera before sending ACTION_PICK for images with
        // request code RESULT_GALLARY, which onActivityResult handles.
        if (!Utility.checkIfAlreadyCameraPermission(context)) {
            Utility.requestForCameraPermission(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, GlobalAppConfiguration.RESULT_GALLARY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    /**
     * Same checks as LessonUpdateActivity: the first empty text field, then the media of the
     * chosen type (an image, and/or a URL in the main field or an extra row).
     */
    private void checkValidation() {
        // Each message gets a leading newline; only one check in each stage can add one, so at
        // most one message is shown.
        String val = "";

        if (edt_tilte.getText().toString().equals("")) {
            val = val + "\n" + context.getResources().getString(R.string.err_title);
        } else if (edt_description.getText().toString().equals("")) {
            val = val + "\n" + context.getResources().getString(R.string.err_desc);
        } else if (edt_duration.getText().toString().equals("")) {
            val += "\n" + context.getResources().getString(R.string.EnterDuration);
        }

        if (val.isEmpty()) {
            // The chosen type is read back from the sections. With both visible and no image, only
            // the image message appears and the URL check waits until an image is added.
            boolean needImage = ll_image.getVisibility() == View.VISIBLE;
            boolean needVideo = ll_video.getVisibility() == View.VISIBLE;
            if (needImage && GlobalAppConfiguration.addImageListingDataArrayList.size() == 0) {
                val += "\n" + context.getResources().getString(R.string.PlaeseSelectImage);
            } else if (needVideo && edt_main_url.getText().toString().equals("") && !hasExtraUrl()) {
                val += "\n" + context.getResources().getString(R.string.PlaeseEnterVideoURL);
            }
        }

        if (val.isEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                addLesson();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else {
            // substring(1) drops the leading newline added before the message.
            Utility.errDialog(val.substring(1), context);
        }
    }

    private boolean hasExtraUrl() {
        // Any non-empty row is enough, even when the main URL field is empty.
        for (int i = 0; i < addEditextArray.size(); i++) {
            if (!addEditextArray.get(i).getImgPath().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without images a form post; with images a multipart upload on its own thread, because
     * MultipartUtility does blocking network I/O.
     */
    private void addLesson() {
        pd = Utility.showProgressDialog(context);
        String type = "";
        // Type follows the visible sections; with neither shown it stays empty and is sent as an
        // empty type.
        if (ll_image.getVisibility() == View.VISIBLE && ll_video.getVisibility() == View.VISIBLE) {
            type = "both";
        } else if (ll_video.getVisibility() == View.VISIBLE) {
            type = "video";
        } else if (ll_image.getVisibility() == View.VISIBLE) {
            type = "image";
        }
        // URLs joined as LessonUpdateActivity does: each one prefixed with ", ", then the first
        // character cut off; with no URL an empty "video" is sent.
        String vid_url = "";
        // Example: main URL u1 and one row u2 give ", u1, u2", and cutting the first character
        // sends " u1, u2", keeping the space after the removed comma.
        if (!edt_main_url.getText().toString().equals("")) {
            vid_url = vid_url + ", " + edt_main_url.getText().toString();
        }
        for (int i = 0; i < addEditextArray.size(); i++) {
            if (!addEditextArray.get(i).getImgPath().equals("")) {
                vid_url = vid_url + ", " + addEditextArray.get(i).getImgPath();
            }
        }
        if (vid_url.equals("")) {
            vid_url = vid_url + ",";
        }

        // Both sending branches post to this same URL with the same fields.
        final String url = properties.getProperty("MainUrl") + properties.getProperty("addLesson");
        final String title = edt_tilte.getText().toString().trim();
        final String description = edt_description.getText().toString().trim();
        final String duration = edt_duration.getText().toString().trim();
        final String finaltype = type;
        final String finalvid_url = vid_url.substring(1);

        // The route depends only on whether any image was picked, not on the type; an image type
        // without images is already stopped in checkValidation.
        if (GlobalAppConfiguration.addImageListingDataArrayList.size() == 0) {
            AndroidNetworking.post(url)
                    .addHeaders("Auth-Key", GlobalAppConfiguration.auth).addHeaders("Client-Service", GlobalAppConfiguration.client)
                    .addBodyParameter("title", title)
                    .addBodyParameter("description", description)
                    .addBodyParameter("duration", duration)
                    .addBodyParameter("teacher_id", appPrefrece.getUserId())
                    .addBodyParameter("chapter_id", chapterId)
                    .addBodyParameter("course_id", courseId)
                    .addBodyParameter("type", finaltype)
                    .addBodyParameter("video", finalvid_url)
                    .setPriority(Priority.HIGH)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                @Override
                public void onError(ANError anError) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(2, false);
                }
            });
        } else {
            // A copy is uploaded, so changes to the shared list while the thread runs do not alter
            // the request.
            final ArrayList<AddImageListingData> images = new ArrayList<>(GlobalAppConfiguration.addImageListingDataArrayList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = null;
                    try {
                        // Form fields are written before the files, with the same names and values
                        // as the plain post.
                        MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
                        multipart.addFormField("title", title);
                        multipart.addFormField("description", description);
                        multipart.addFormField("duration", duration);
                        multipart.addFormField("teacher_id", appPrefrece.getUserId());
                        multipart.addFormField("chapter_id", chapterId);
                        multipart.addFormField("course_id", courseId);
                        multipart.addFormField("type", finaltype);
                        multipart.addFormField("video", finalvid_url);
                        for (int i = 0; i < images.size(); i++) {
                            // Every picked image is sent under the same images[] name, read from
                            // its plain file path.
                            multipart.addFilePart("images[]", new File(images.get(i).getImgPath()));
                        }
                        List<String> response = multipart.finish();
                        // Each reply line overwrites result, so the last line's object is used; an
                        // IO or JSON exception stops here, leaving result as the object parsed
                        // before it, or null.
                        for (String line : response) {
                            result = new JSONObject(line);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    // Dialogs and views are touched only on the UI thread.
                    final JSONObject finalResult = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(finalResult);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread. A null or unreadable reply offers a retry.
     */
    private void handleResponse(JSONObject response) {
        // The progress dialog is closed first on every outcome, since each branch then leaves or
        // shows a dialog or toast.
        Utility.dismissProgressDialog(pd);
        try {
            if (response == null) {
                errDialogTryAgain(2, false);
            } else if (response.getString("type").equalsIgnoreCase("sucess")) {
                edt_tilte.setText("");
                edt_description.setText("");
                edt_duration.setText("");
                successAndBAck(response.getString("message"));
            } else {
                Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errDialogTryAgain(2, false);
        }
    }

    /**
     * Not cancelable: OK marks the course list and course detail for reload and leaves.
     */
    private void successAndBAck(final String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(msg);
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
     * A count of 2 resends the lesson; with the network still down the dialog shows again.
     */
    public void errDialogTryAgain(final int count, final boolean networkNotAvl) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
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
                        addLesson();
                    }
                } else {
                    errDialogTryAgain(count, true);
                }
            }
        });
        alert.show();
    }
}
