/*
 * Lets a teacher pick a class, enter a title and description, choose a date, and send the note
 * through APIServer.addNote. The class spinner reads the shared
 * GlobalAppConfiguration.classArrayList; setData fills it through getTeacherInfo only when it is
 * empty, otherwise reuses it. The spinner listener keeps class_id in step with the selection, and
 * checkValidation reads the text fields into title and description just before addNote sends them
 * with date. Failures open errDialogTryAgain, whose status decides whether the teacher info or the
 * note is requested again.
 */
package com.elriLin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.SpinnerCustomAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding a note (title, description, date) for one of the teacher's classes. The class
 * list is the shared GlobalAppConfiguration one, fetched here only while it is empty.
 */
public class AddNotesActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    ProgressDialog pd;
    ImageView imgv_back;
    Spinner spinner_class;
    SpinnerCustomAdapter spinnerCustomAdapterClass;
    TextView txt_date, txt_submit;
    EditText edt_tilte_hw, edt_description;
    /**
     * Form values kept between callbacks: class_id comes from the spinner listener, date from
     * setData or the date picker, and title and description are refreshed in checkValidation right
     * before sending.
     */
    String class_id = "", title = "", description = "", date = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = AddNotesActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        spinner_class = findViewById(R.id.spinner_class);
        txt_date = findViewById(R.id.txt_date);
        edt_tilte_hw = findViewById(R.id.edt_tilte_hw);
        edt_description = findViewById(R.id.edt_description);
        txt_submit = findViewById(R.id.txt_submit);
    }

    private void setData() {
        // txt_date shows dd-MM-yyyy; date keeps the yyyy-MM-dd form sent to the server.
        txt_date.setText(Utility.getCurrentDate1());
        date = Utility.getCurrentDate();
        // A list filled earlier through the shared GlobalAppConfiguration list is reused without a
        // network call.
        if (GlobalAppConfiguration.classArrayList.size() == 0) {
            getAllApiData();
        } else {
            setAllData();
        }
    }

    private void setAllData() {
        // The adapter wraps the shared list, so spinner positions match the classArrayList indexes
        // the listener reads.
        spinnerCustomAdapterClass = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.classArrayList, getResources());
        spinner_class.setAdapter(spinnerCustomAdapterClass);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        txt_date.setOnClickListener(this);
        txt_submit.setOnClickListener(this);

        spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the "0" placeholder, which checkValidation rejects.
                class_id = GlobalAppConfiguration.classArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setColor() {
    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_date) {
            openDatePicker();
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
     * txt_date reads day-month-year; DatePicker months are zero-based.
     */
    private void openDatePicker() {
        // The shown text splits on '-' into day, month and year; a month part of "03" becomes
        // index 2 for the picker.
        String[] aar = txt_date.getText().toString().trim().split("-");
        int day = Integer.parseInt(aar[0]), month = Integer.parseInt(aar[1]) - 1, year = Integer.parseInt(aar[2]);

        DatePickerDialog fromDialog = new DatePickerDialog(context, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                // The picked month is raised back by one; the same year-month-day string goes
                // through two Utility formatters, one for the label and one for the value sent.
                txt_date.setText(Utility.setDateMainFormate(selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                date = Utility.setDateFromCalDialog(selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);
        fromDialog.show();
    }

    /**
     * Only the first failing field is reported: class, then title, then description.
     */
    private void checkValidation() {
        title = edt_tilte_hw.getText().toString().trim();
        description = edt_description.getText().toString().trim();
        String err = "";

        // An empty class_id means the spinner never reported a selection; "0" is the placeholder
        // row's id.
        if (class_id.isEmpty() || class_id.equals("0")) {
            err += "\n" + context.getResources().getString(R.string.err_select_class);
        } else if (title.isEmpty()) {
            err += "\n" + context.getResources().getString(R.string.err_title);
        } else if (description.isEmpty()) {
            err += "\n" + context.getResources().getString(R.string.err_desc);
        }

        if (err.isEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                addNote();
            } else {
                // Offline, the retry dialog with status 2 opens instead of a plain error, so try
                // again can resend once the network is back.
                errDialogTryAgain(2, true);
            }
        } else {
            Utility.errDialog(err.substring(1), context);
        }
    }

    private void addNote() {
        pd = Utility.showProgressDialog(context);
        // Passed after the callback: the trimmed title and description, class_id, the teacher id
        // from preferences and date in server form.
        apiServer.addNote(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Success resets the form; setSelection(0) returns the spinner to the
                    // placeholder, which sets class_id back to "0" when the listener fires.
                    if (object.getString("type").equalsIgnoreCase("sucess")) {
                        edt_tilte_hw.setText("");
                        edt_description.setText("");
                        spinner_class.setSelection(0);
                        Utility.dismissProgressDialog(pd);
                        successAndBAck(object.getString("message"));
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        Utility.dismissProgressDialog(pd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(2, false);
            }
        }, title, description, class_id, appPrefrece.getUserId(), date);
    }

    private void successAndBAck(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.gotoBack(context);
            }
        });
        builder.show();
    }

    /*****************************************APIS*******************************************/

    private void getAllApiData() {
        // Offline, the retry dialog opens with status 1 and no request is made.
        if (!Utility.isNetworkAvailable(context))
            errDialogTryAgain(1, true);
        else
            getTeacherInfo();
    }

    /**
     * Refills the shared subject and class lists, each behind its "0" placeholder, from the
     * teacher profile.
     */
    private void getTeacherInfo() {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray msg) {
                // Each element of the reply is saved as the profile and clears and refills both
                // lists, so with several elements only the last one's subjects and classes remain.
                for (int i = 0; i < msg.length(); i++) {
                    try {
                        JSONObject object = msg.getJSONObject(i);
                        appPrefrece.setProfile(object);
                        GlobalAppConfiguration.subjectArrayList.clear();
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));
                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        // An exception anywhere in an element is caught with no message and ends
                        // that element's parsing; rows added before it stay in the lists.
                        JSONArray array = object.getJSONArray("subject");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object1 = array.getJSONObject(j);
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + object1.getString("id"), object1.getString("subject") + "", "" + object1.getString("subject")));
                        }
                        JSONArray array1 = object.getJSONArray("class");
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object1 = array1.getJSONObject(j);
                            GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + object1.getString("id"), "" + object1.getString("class"), "" + object1.getString("class")));
                        }
                    } catch (Exception e) {
                    }
                }
                // The spinner is rebuilt after the loop even for an empty reply, in which case the
                // shared list is unchanged.
                setAllData();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailureArray(String msg) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, appPrefrece.getUserId());
    }

    /**
     * status picks what "try again" reruns: 1 reloads the teacher info, 2 resends the note.
     */
    public void errDialogTryAgain(final int status, final boolean isNetwork) {
        // Try again checks the network first and, while still offline, reopens this dialog with
        // the same status and the network message; any status other than 1 or 2 just closes it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork) {
            builder.setMessage(context.getResources().getString(R.string.network));
        } else {
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    if (status == 1)
                        getTeacherInfo();
                    else if (status == 2)
                        addNote();
                } else {
                    errDialogTryAgain(status, true);
                }
            }
        });
        builder.show();
    }
}
