/*
 * Lets the user change the password of the account whose email is in the stored profile. Submit
 * runs validaction, which checks the three fields in a fixed order and shows only the first
 * problem. If every check passes and a network is available, changePassword sends the email with
 * the old, new and confirm values. A reply whose type matches the expected success value clears
 * the fields and shows its message in a dialog whose OK leaves the screen; any other reply is
 * toasted, and a failed request offers a retry through errDialogTryAgain.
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
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ImageView imgv_back;
    TextView txt_submit;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    EditText edt_old_pass, edt_new_pass, edt_cnfrm_pass;
    /**
     * Progress dialog for the current request, closed in every callback and catch of
     * changePassword.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = ChangePasswordActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView() {
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        edt_old_pass = (EditText) findViewById(R.id.edt_old_pass);
        edt_new_pass = (EditText) findViewById(R.id.edt_new_pass);
        edt_cnfrm_pass = (EditText) findViewById(R.id.edt_cnfrm_pass);
    }

    private void setData() {

    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
    }

    private void setColor() {

    }

    private void changePassword() {
        // The values are read from the fields here rather than passed in, so a retry sends
        // whatever the fields hold at that moment.
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.changePassword(new APIResponse() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        // Type is compared ignoring case; on a match the three fields are cleared
                        // before the message dialog appears.
                        if (responseObj.getString("type").equalsIgnoreCase("sucess")) {
                            edt_cnfrm_pass.setText("");
                            edt_old_pass.setText("");
                            edt_new_pass.setText("");
                            successAndBAck(responseObj.getString("message"));
                        } else {
                            // Any other type shows the server's message briefly and leaves the
                            // fields filled for correction.
                            Toast.makeText(context, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                        // A reply missing type or message shows the exception text as a toast
                        // instead of a retry dialog.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    Utility.dismissProgressDialog(pd);
                    // Only a failed request offers a retry; the fields are untouched, so try again
                    // resends the same values.
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getProfile().getString("email"), edt_old_pass.getText().toString().trim(), edt_new_pass.getText().toString().trim(), edt_cnfrm_pass.getText().toString().trim());
        } catch (JSONException e) {
            // A JSONException thrown while the arguments are built or the call is made ends here
            // with only the progress dialog closed and no message.
            e.printStackTrace();
            Utility.dismissProgressDialog(pd);
        }
    }


    /**
     * Non-cancelable dialog, so the only way on is OK, which runs onBackPressed to leave the
     * screen.
     */
    private void successAndBAck(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_submit) {
            validaction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty old password, empty new,
     * new shorter than 6, new failing isValidPaasword, empty confirm, then a mismatch. For example
     * a new password of "abc" fails the length check and the pattern is never tested.
     */
    private void validaction() {
        String oldpass = edt_old_pass.getText().toString().trim();
        String newPass = edt_new_pass.getText().toString().trim();
        String cnfrmpass = edt_cnfrm_pass.getText().toString().trim();
        String msg = "";
        if (oldpass.isEmpty()) {
            // Each message carries a leading newline that substring(1) strips before display; an
            // empty msg means every check passed.
            msg = "\n" + context.getString(R.string.entr_old_pass);
        } else if (newPass.isEmpty()) {
            msg = "\n" + context.getString(R.string.entr_new_pass);
        } else if (newPass.length() < 6) {
            msg = "\n" + context.getString(R.string.enter_pass_length);
        } else if (!isValidPaasword(newPass)) {
            msg = "\n" + context.getString(R.string.enter_valid_pass);
        } else if (cnfrmpass.isEmpty()) {
            msg = "\n" + context.getString(R.string.entr_cnfrm_pass);
        } else if (!newPass.equals(cnfrmpass)) {
            msg = "\n" + context.getString(R.string.entr_pass_miss_match);
        }
        if (msg.equals("")) {
            if (Utility.isNetworkAvailable(context)) {
                changePassword();
            } else {
                // With no network the retry dialog opens with the network message, and its try
                // again button sends the request once a network is found.
                errDialogTryAgain(1, true);
            }
        } else {
            Utility.errDialog(msg.substring(1), context);
        }
    }

    /**
     * Requires at least one digit, one uppercase ASCII letter, one of @#$%^&+=!, no whitespace and
     * at least 4 characters; validaction's own check already demands 6. For example "Pass@1"
     * matches, while "pass@1" fails for lack of an uppercase letter.
     */
    public boolean isValidPaasword(String pass) {
        Pattern patternPass = Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$");
        Matcher matchPass = patternPass.matcher(pass);
        return matchPass.matches();
    }

    /**
     * isnetowk chooses between the network and server messages; OK only closes the alert, while
     * try again calls changePassword if a network is available or reopens the alert with the
     * network message.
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
                    changePassword();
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
