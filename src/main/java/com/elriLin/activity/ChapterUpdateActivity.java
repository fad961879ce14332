/*
 * Edits an existing chapter whose JSON arrives in the intent extra "data". setData parses it once
 * into jsonObjectMain and fills the title and description fields from it. Submit trims and checks
 * both fields and stores them in title and description, then updateChapter sends them with the
 * user id and the chapter's "id". On a success reply the fields are cleared and a dialog's OK sets
 * two static GlobalAppConfiguration flags before going back; other replies are toasted, and a
 * failed request offers a retry that resends the stored values.
 */
package com.elriLin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ChapterUpdateActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    Properties properties;
    ImageView imgv_back;
    AppPrefrece appPrefrece;
    EditText edt_tilte_hw, edt_description;
    TextView txt_submit, txt_title;
    ProgressDialog pd;
    /**
     * Trimmed values saved by checkValidation; updateChapter and its retry send these rather than
     * reading the fields again.
     */
    String title = "";
    String description = "";
    /**
     * Parsed chapter from the intent; supplies the prefilled text and the id sent with the update.
     */
    JSONObject jsonObjectMain;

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
        context = ChapterUpdateActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        edt_tilte_hw = (EditText) findViewById(R.id.edt_tilte_hw);
        edt_description = (EditText) findViewById(R.id.edt_description);
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_title = (TextView) findViewById(R.id.txt_title);
    }

    private void setData() {
        // The header and button of activity_add_chapter are relabelled with the update strings.
        txt_title.setText(context.getResources().getString(R.string.UpdateChapter));
        txt_submit.setText(context.getResources().getString(R.string.Update));
        try {
            // If the extra is not valid JSON or lacks title or description, the exception is only
            // logged and any field not yet set stays empty.
            jsonObjectMain = new JSONObject(getIntent().getStringExtra("data"));
            edt_tilte_hw.setText(jsonObjectMain.getString("title"));
            edt_description.setText(jsonObjectMain.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    /**
     * Only the first problem is shown, so an empty title is reported before the description is
     * checked; the leading newline on msg is stripped by substring(1).
     */
    private void checkValidation() {
        title = edt_tilte_hw.getText().toString().trim();
        description = edt_description.getText().toString().trim();
        String msg = "";
        if (title.isEmpty()) {
            msg = "\n" + context.getResources().getString(R.string.err_title);
        } else if (description.isEmpty()) {
            msg = "\n" + context.getResources().getString(R.string.err_desc);
        }
        if (msg.isEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                // The keyboard is hidden only when a request is about to be sent.
                Utility.hideSoftKeyboard(edt_tilte_hw, context);
                updateChapter();
            } else {
                // With no network a plain error dialog is shown; unlike a failed request, it
                // offers no retry.
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else {
            Utility.errDialog(msg.substring(1), context);
        }
    }

    private void updateChapter() {
        // Each path below, whether success, other type, unreadable reply or failure, closes this
        // dialog once.
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.updateChapter(new APIResponse() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        // The type is compared ignoring case; on a match the fields are cleared
                        // and the progress dialog closed before the success message appears.
                        if (responseObj.getString("type").equalsIgnoreCase("sucess")) {
                            edt_tilte_hw.setText("");
                            edt_description.setText("");
                            Utility.dismissProgressDialog(pd);
                            successAndNext(responseObj.getString("message"));
                        } else {
                            // Any other type keeps the user's text and shows the server's message
                            // as a toast.
                            Toast.makeText(context, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                            Utility.dismissProgressDialog(pd);
                        }
                    } catch (JSONException e) {
                        // A reply without type or message is only logged; the dialog closes and
                        // the user sees nothing further.
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }

                @Override
                public void onFailure(String error) {
                    Utility.dismissProgressDialog(pd);
                    // Try again calls updateChapter, which resends title and description as stored
                    // by the last validation.
                    errDialogTryAgain(2, false);
                }
            }, appPrefrece.getUserId(), jsonObjectMain.getString("id"), title, description);
        } catch (JSONException e) {
            // If jsonObjectMain has no "id", getString throws before the request is made, so only
            // the progress dialog is closed.
            e.printStackTrace();
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * Non-cancelable, so OK is the only way on; the flags it sets are static and stay true for
     * whatever reads them after this screen closes.
     */
    private void successAndNext(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                GlobalAppConfiguration.isCourseListApicall = true;
                GlobalAppConfiguration.isCourseDetailApicall = true;
                Utility.gotoBack(context);
            }
        });
        builder.show();
    }

    /**
     * isnetowk chooses between the network and server messages; OK only closes the alert, while
     * try again retries updateChapter or reopens the alert with the network message when still
     * offline.
     */
    public void errDialogTryAgain(final int count, final boolean isnetowk) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        if (isnetowk)
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        else
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        // Back and outside taps cannot dismiss it, so one of the two buttons must be chosen.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    updateChapter();
                } else {
                    errDialogTryAgain(count, true);
                }
            }
        });

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
}
