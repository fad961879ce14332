/*
 * Creates a chapter under a course. It reads a title and a description, checks that both are
 * non-empty, and posts them with the user id and the course id taken from the intent's "id" extra.
 * On success it clears the inputs, sets GlobalAppConfiguration.isCourseListApicall, opens
 * AddLessonActivity with the course and new chapter ids, and finishes. A failed post offers a
 * retry through errDialogTryAgain.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChapterActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    EditText edt_tilte_hw, edt_description;
    ImageView imgv_back;
    APIServer apiServer;
    ProgressDialog pd;
    AppPrefrece appPrefrece;
    TextView txt_submit;
    /**
     * title and description are captured by checkValidation and read by addChapter. A retry
     * therefore sends the text from the last Submit, not whatever is in the fields at that moment.
     */
    String title = "", description = "", courseId = "";
    Properties properties = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chapter);

        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        edt_tilte_hw = findViewById(R.id.edt_tilte_hw);
        edt_description = findViewById(R.id.edt_description);
        txt_submit = findViewById(R.id.txt_submit);
    }

    private void setData() {
        // The course id comes from the "id" extra and is passed on as courseId to both the API
        // call and AddLessonActivity.
        courseId = getIntent().getStringExtra("id");
    }

    private void setLitionar() {
        txt_submit.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
    }

    private void setColor() {

    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_submit) {
            checkValidation();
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

    private void checkValidation() {
        title = edt_tilte_hw.getText().toString().trim();
        description = edt_description.getText().toString().trim();
        String msg = "";
        // Only the first problem is reported: an empty title hides an empty description. The
        // leading newline is removed again by substring(1), so the dialog shows just the one
        // message.
        if (title.isEmpty()) {
            msg = "\n" + context.getResources().getString(R.string.err_title);
        } else if (description.isEmpty()) {
            msg = "\n" + context.getResources().getString(R.string.err_desc);
        }
        if (!msg.isEmpty()) {
            Utility.errDialog(msg.substring(1), context);
        } else {
            if (Utility.isNetworkAvailable(context)) {
                addChapter();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        }
    }

    private void addChapter() {
        pd = Utility.showProgressDialog(context);
        apiServer.addChapter(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Unlike the attendance screen, the match on "sucess" ignores case here.
                    if (jsonObject.getString("type").equalsIgnoreCase("sucess")) {
                        edt_tilte_hw.setText("");
                        edt_description.setText("");
                        Utility.dismissProgressDialog(pd);
                        // getString("id") throws if the response lacks the key, and the catch
                        // below then only closes the progress dialog.
                        successAndNext(jsonObject.getString("message"), jsonObject.getString("id"));
                    } else {
                        // A non-success type keeps the typed text in the fields, so the user can
                        // correct it and submit again.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        Utility.dismissProgressDialog(pd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // Status 2 makes retry call addChapter with the stored title and description.
                errDialogTryAgain(2, false);
            }
        }, appPrefrece.getUserId(), courseId, title, description);
    }

    /**
     * Not cancelable, so the user must tap OK to move on to adding lessons for the new chapter.
     */
    private void successAndNext(String msg, final String chapterId) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is set before the next screen starts, so it is already true
                        // when AddLessonActivity opens.
                        GlobalAppConfiguration.isCourseListApicall = true;
                        Intent intent = new Intent(context, AddLessonActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("chapterId", chapterId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        // finish removes this screen from the back stack, so going back from the
                        // lesson screen does not return to an emptied chapter form.
                        finish();
                    }
                });
        builder1.show();
    }

    /**
     * Only status 2 has a retry action here; any other value makes retry just close the dialog.
     * isNetwork picks the network or the server message.
     */
    public void errDialogTryAgain(final int sts, boolean isNetwork) {
        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(context);
        builder1.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork)
            builder1.setMessage(context.getResources().getString(R.string.network));
        else
            builder1.setMessage(context.getResources().getString(R.string.try_again_server));
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.setNegativeButton(
                context.getResources().getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Utility.isNetworkAvailable(context)) {
                            if (sts == 2) {
                                addChapter();
                            }

                        } else {
                            // With the network still down, the dialog is shown again, with the
                            // network message, so the retry stays available.
                            errDialogTryAgain(sts, true);
                        }
                    }
                });
        builder1.show();
    }
}
