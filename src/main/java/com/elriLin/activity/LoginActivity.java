/*
 * Signs a user in with email and password, and lets them switch the app language before doing so.
 * onCreate prepares the API client, preferences and image options, shows the logo and background
 * from drawables, sets the language switch from the stored preference and then attaches listeners.
 * Tapping sign-in checks the network, and checkValidation checks the fields before callLogin posts
 * them. A success reply stores the user id, class id, token and class-teacher flag in preferences
 * and replaces the task with the main screen; failures show a dialog whose retry repeats
 * callLogin.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    DisplayImageOptions displayImageOptionsPageBag,displayImageOptionsLogo;
    TextView txt_sign_in, txt_forgot_pass;
    ImageView imgv_back,imgv_logo;
    APIServer apiServer;
    ProgressDialog pd;
    Properties properties;
    AppPrefrece appPrefrece;
    EditText edt_email_address;
    EditText edt_password;
    SwitchCompat switch_compat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = LoginActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(LoginActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // Both option sets fall back to the same drawable for empty, loading and failed loads, and
        // decode as RGB_565, which uses two bytes per pixel instead of four.
        displayImageOptionsPageBag = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.page_bag)
                .showImageOnLoading(R.drawable.page_bag)
                .showImageOnFail(R.drawable.page_bag).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        displayImageOptionsLogo = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.epupils_icon)
                .showImageOnLoading(R.drawable.epupils_icon)
                .showImageOnFail(R.drawable.epupils_icon).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The REST settings are read from the rest.properties asset through LoadAssetProperties
        // when the screen starts.
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_logo = findViewById(R.id.imgv_logo);
        imgv_back = findViewById(R.id.imgv_back);
        edt_email_address = findViewById(R.id.edt_email_address);
        edt_password = findViewById(R.id.edt_password);
        txt_sign_in = findViewById(R.id.txt_sign_in);
        txt_forgot_pass = findViewById(R.id.txt_forgot_pass);
        switch_compat = findViewById(R.id.switch_compat);
    }

    private void setData() {
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.epupils_icon, imgv_logo, displayImageOptionsLogo);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.page_bag, imgv_back, displayImageOptionsPageBag);
        // The switch is set here, before setLitionar attaches its listener, so restoring the saved
        // state does not trigger setLanguage.
        if(appPrefrece.getIsGujrati()){
            switch_compat.setChecked(true);
        }else{
            switch_compat.setChecked(false);
        }
    }

    private void setLitionar() {
        txt_sign_in.setOnClickListener(LoginActivity.this);
        txt_forgot_pass.setOnClickListener(LoginActivity.this);
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved before setLanguage reads it back, so the stored flag decides
                // whether "gu" or "en" is applied.
                appPrefrece.setIsGujrati(isChecked);
                setLanguage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == txt_sign_in) {
            // The network is checked here and again in checkValidation before the request is sent.
            if (Utility.isNetworkAvailable(context)) {
                checkValidation();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else if (v == txt_forgot_pass) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void checkValidation() {
        String warningMsg = "";
        // The else-if chain reports only the first problem, in the order: email empty, email
        // invalid, password empty.
        if (edt_email_address.getText().toString().trim().isEmpty()) {
            warningMsg += "\n" + context.getString(R.string.enter_email);
        } else if (!isValidEmail(edt_email_address.getText())) {
            warningMsg += "\n" + context.getString(R.string.enter_valid_email);
        } else if (edt_password.getText().toString().trim().isEmpty()) {
            warningMsg += "\n" + context.getString(R.string.enter_pass);
        }
        // Each message is prefixed with a newline, and substring(1) drops it; for example, an
        // empty email gives "\n" plus the enter-email text, which is shown without the leading
        // newline.
        if (warningMsg.equals("")) {
            if (Utility.isNetworkAvailable(context)) {
                callLogin();
            } else {
                errDialogTryAgain(0, true);
            }
        } else {
            Utility.errDialog(warningMsg.substring(1), context);
        }
    }

    public boolean isValidEmail(CharSequence target) {
        // Empty or null input fails; otherwise the whole text must match Android's built-in email
        // address pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void callLogin() {
        pd = Utility.showProgressDialog(context);
        // The email and password are read and trimmed when the request is made, so a retry from
        // the dialog sends whatever is typed at that moment.
        apiServer.signIn(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A false "returntype" leaves preferences unchanged and shows the server's
                    // "message" as a toast. A missing key in either branch throws JSONException,
                    // which only closes the progress dialog.
                    if (jsonObject.getBoolean("returntype")) {
                        appPrefrece.setLogin(false);
                        appPrefrece.setUserId(jsonObject.getString("id"));
                        appPrefrece.setClassId(jsonObject.getString("class_id"));
                        appPrefrece.setAccessToken(jsonObject.getString("token"));
                        // Only a value of exactly 1 marks the user as a class teacher; any other
                        // number stores false.
                        if (jsonObject.getInt("is_class_teacher") == 1) {
                            appPrefrece.setIsClassTeacher(true);
                        } else {
                            appPrefrece.setIsClassTeacher(false);
                        }
                        // The keyboard is hidden from the password field before the screen
                        // changes.
                        Utility.hideSoftKeyboard(edt_password, context);
                        Intent intent = new Intent(context, MainActivity.class);
                        // The main screen starts a fresh task (CLEAR_TASK takes effect only
                        // with NEW_TASK); finish() removes this screen either way.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog is closed after either success branch, whether the
                    // screen changed or a toast was shown.
                    Utility.dismissProgressDialog(pd);
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureString) {
                Utility.dismissProgressDialog(pd);
                // Passing false picks the server-error message rather than the network one.
                errDialogTryAgain(0, false);
            }
        }, edt_email_address.getText().toString().trim(), edt_password.getText().toString().trim());

    }

    private void setColor() {

    }


    /**
     * Maps the stored flag to a language code and passes it to the one-argument setLanguage
     * overload.
     */
    public void setLanguage(){
        if(appPrefrece.getIsGujrati()){
            setLanguage("gu");
        }else{
            setLanguage("en");
        }
    }

    /**
     * Builds an alert whose text depends on isNetwork. Its try-again button calls callLogin when
     * online; when offline it shows this dialog again with msg unchanged and isNetwork set to
     * true, so repeated retries while offline keep showing the network message.
     */
    public void errDialogTryAgain(final int msg, final boolean isNetwork) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        // set dialog message
        if (isNetwork) {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The dialog is not cancelable, so only its two buttons close it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    callLogin();
                } else {
                    errDialogTryAgain(msg, true);
                }
            }
        });
        alertDialogBuilder.show();
    }
}
