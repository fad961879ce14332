/*
 * Runs the screen where a user picks a student, a from and to date and a reason, then sends a
 * leave request to the server. onCreate wires views and listeners, then fills the student spinner
 * from the shared GlobalAppConfiguration.studentArrayList, or loads it first through
 * getTeacherInfo and then getStudentList when it is empty. The fields dateFrom and dateTo hold the
 * dates in the form sent to the server, while the two text views show the display form. The date
 * pickers keep both forms in step. Submitting goes through checkValidation to addLeave, and
 * errDialogTryAgain uses a numeric code to choose which request its retry button repeats.
 */
package com.elriLin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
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

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLeaveActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    ProgressDialog pd;
    ImageView imgv_back;
    TextView txt_submit, txt_from_date, txt_to_date, txt_leave_count;
    EditText edt_reason;
    Spinner spinner_student;
    /**
     * student_id starts empty and is set only by the spinner listener from getOther() of the
     * selected entry; an empty value or "0" fails validation.
     */
    String reason = "", student_id = "";
    SpinnerCustomAdapter spinnerCustomAdapterStudent;
    /**
     * These strings, not the text views, are sent by addLeave; they come from
     * Utility.getCurrentDate or Utility.setDateFromCalDialog.
     */
    String dateFrom = "", dateTo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leave);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = AddLeaveActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        spinner_student = findViewById(R.id.spinner_student);
        edt_reason = findViewById(R.id.edt_reason);
        txt_submit = findViewById(R.id.txt_submit);
        txt_from_date = findViewById(R.id.txt_from_date);
        txt_to_date = findViewById(R.id.txt_to_date);
        txt_leave_count = findViewById(R.id.txt_leave_count);
    }

    private void setData() {
        txt_from_date.setText(Utility.getCurrentDate1());
        txt_to_date.setText(Utility.getCurrentDate1());
        dateFrom = Utility.getCurrentDate();
        dateTo = Utility.getCurrentDate();
        // An empty shared list means students are not loaded yet; a non-empty list is reused as
        // is, with no network call.
        if (GlobalAppConfiguration.studentArrayList.size() == 0) {
            getAllApiData();
        } else {
            setAllData();
        }
    }


    /**
     * Both dates are reset to today, so the count text can safely say one day before the spinner
     * is bound.
     */
    private void setAllData() {
        txt_from_date.setText(Utility.getCurrentDate1());
        txt_to_date.setText(Utility.getCurrentDate1());
        dateFrom = Utility.getCurrentDate();
        dateTo = Utility.getCurrentDate();

        String htmlTxt = context.getString(R.string.Total) + "<b> 1 " + context.getString(R.string.day) + "</b> " + context.getString(R.string.ofLeave);
        txt_leave_count.setText(Html.fromHtml(htmlTxt));

        // The adapter is built on the shared list itself, and the selection listener indexes that
        // same list by position, so the two must not diverge.
        spinnerCustomAdapterStudent = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.studentArrayList, getResources());
        spinner_student.setAdapter(spinnerCustomAdapterStudent);
        // The spinner's private mPopup field is read by reflection so the dropdown can be capped
        // at _300sdp once there are more than 11 entries, placeholder included. If the field is
        // absent or the popup is not a ListPopupWindow, the exception is swallowed and the default
        // height stays.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true); 
            if (GlobalAppConfiguration.studentArrayList.size() > 11) {
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner_student);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    private void setLitionar() {
        txt_from_date.setOnClickListener(this);
        txt_to_date.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
        imgv_back.setOnClickListener(this);

        spinner_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "select student" placeholder added in getTeacherInfo, so
                // selecting it stores that entry's getOther value.
                student_id = GlobalAppConfiguration.studentArrayList.get(position).getOther();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_submit) {
            checkValidation();
        } else if (v == txt_from_date) {
            openFromDatePicker();
        } else if (v == txt_to_date) {
            openToDatePicker();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through Utility.gotoBack, which is also the exit used after a successful
        // submit.
        Utility.gotoBack(context);
    }

    private void openFromDatePicker() {

        // The displayed text must be day-month-year separated by '-': index 0 is read as day, 1 as
        // month and 2 as year. Any other layout makes parseInt throw or swaps fields.
        String date1[] = txt_from_date.getText().toString().trim().split("-");
        int date = Integer.parseInt(date1[0]);
        int month = Integer.parseInt(date1[1]);
        int year = Integer.parseInt(date1[2]);
        DatePickerDialog dpd;
        dpd = new DatePickerDialog(context, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picking a from date also moves the to date to the same day and resets the count
                // to one day, so the range restarts each time the start changes.
                txt_from_date.setText(Utility.setDateMainFormate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                dateFrom = Utility.setDateFromCalDialog(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                txt_to_date.setText(Utility.setDateMainFormate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                dateTo = Utility.setDateFromCalDialog(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                String htmlTxt = context.getString(R.string.Total) + "<b> 1 " + context.getString(R.string.day) + "</b> " + context.getString(R.string.ofLeave);
                txt_leave_count.setText(Html.fromHtml(htmlTxt));

            }
        }, year, month - 1, date);
        dpd.show();
    }


    private void openToDatePicker() {

        String date1[] = txt_to_date.getText().toString().trim().split("-");
        int date = Integer.parseInt(date1[0]);
        int month = Integer.parseInt(date1[1]);
        int year = Integer.parseInt(date1[2]);
        DatePickerDialog dpd;
        dpd = new DatePickerDialog(context, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                txt_to_date.setText(Utility.setDateMainFormate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                dateTo = Utility.setDateFromCalDialog(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                // The day count comes from Utility.dateDiffrence on the stored server-form
                // strings; nothing here checks that the to date is not before the from date.
                String htmlTxt = context.getString(R.string.Total) + " <b>" + Utility.dateDiffrence(context, dateFrom, dateTo) + " </b> " + context.getString(R.string.ofLeave);
                txt_leave_count.setText(Html.fromHtml(htmlTxt));

            }
        }, year, month - 1, date);
        dpd.show();
    }

    /**
     * Only one error is reported at a time: because of the else-if, the reason is checked only
     * once a student is chosen. The leading "\n" is removed by substring(1).
     */
    private void checkValidation() {
        reason = edt_reason.getText().toString().trim();
        String err = "";

        if (student_id.isEmpty() || student_id.equals("0")) {
            err += "\n" + context.getResources().getString(R.string.err_select_student);
        } else if (reason.isEmpty()) {
            err += "\n" + context.getResources().getString(R.string.err_reason);
        }

        if (err.isEmpty()) {
            // When offline, only a plain error dialog is shown, without the retry option that
            // request failures get.
            if (Utility.isNetworkAvailable(context)) {
                addLeave();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else {
            Utility.errDialog(err.substring(1), context);
        }
    }

    private void addLeave() {
        // pd is a shared field that is overwritten on each request, and every branch of the
        // callback dismisses it.
        pd = Utility.showProgressDialog(context);
        apiServer.addLeave(new APIResponse() {
            @Override
            public void onSuccess(JSONObject res) {

                try {
                    // Success requires "type" to equal the literal "sucess", ignoring case; any
                    // other value shows the server message as a toast and keeps the form filled.
                    if (res.getString("type").equalsIgnoreCase("sucess")) {
                        // The form is cleared before the success dialog, so reopening after the
                        // dialog cannot resend the old reason.
                        edt_reason.setText("");
                        spinner_student.setSelection(0);
                        Utility.dismissProgressDialog(pd);
                        successAndBAck(res.getString("message"));
                    } else {
                        Toast.makeText(context, res.getString("message"), Toast.LENGTH_SHORT).show();
                        Utility.dismissProgressDialog(pd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                }

            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                // Code 2 makes the Try again button call addLeave again with the field values as
                // they stand.
                errDialogTryAgain(2, false);
            }
        }, reason, appPrefrece.getClassId(), student_id, dateFrom, dateTo);
    }

    private void successAndBAck(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        // The dialog cannot be cancelled, so only OK dismisses it, and OK always leaves the
        // screen.
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.gotoBack(context);
            }
        });
        dialog.show();
    }


// api implimentation

    private void getAllApiData() {

        // Code 1 with the network message lets the user retry the teacher fetch once the
        // connection returns.
        if (Utility.isNetworkAvailable(context)) {
            getTeacherInfo();
        } else {
            errDialogTryAgain(1, true);
        }
    }

    private void getTeacherInfo() {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray resArray) {

                // For each object in the response, the profile is saved and the three shared lists
                // are cleared and reseeded with a "0" placeholder. With several objects, the
                // subject and class lists end up holding only the last object's entries, and a
                // student request is started for each object.
                for (int j = 0; j < resArray.length(); j++) {
                    try {
                        JSONObject jsonObject = resArray.getJSONObject(j);
                        appPrefrece.setProfile(jsonObject);

                        GlobalAppConfiguration.subjectArrayList.clear();
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));

                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));

                        // A missing "subject" key throws into the outer catch, so the class
                        // parsing is skipped but the placeholders stay. Class errors have their
                        // own catch, so class entries parsed before an error are kept.
                        JSONArray subjectArray = jsonObject.getJSONArray("subject");
                        for (int i = 0; i < subjectArray.length(); i++) {
                            JSONObject subjectObject = subjectArray.getJSONObject(i);
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + subjectObject.getString("id"), "" + subjectObject.getString("subject") + "", "" + subjectObject.getString("subject")));
                        }

                        try {
                            JSONArray classArray = jsonObject.getJSONArray("class");
                            for (int i = 0; i < classArray.length(); i++) {
                                JSONObject classObject = classArray.getJSONObject(i);
                                GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + classObject.getString("id"), "" + classObject.getString("class"), "" + classObject.getString("class")));
                            }
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        // parsing errors are ignored; the student list is loaded anyway
                    }

                    try {
                        // The student request is made even when parsing this object failed, so the
                        // spinner can still be filled.
                        getStudentList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                // An empty response starts no student request, so the progress dialog is closed
                // here. The student list then stays empty and the spinner is never bound.
                if (resArray.length() == 0) {
                    Utility.dismissProgressDialog(pd);
                }
            }

            @Override
            public void onFailureArray(String msg) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, appPrefrece.getUserId());
    }

    /**
     * Students are appended after the placeholder that getTeacherInfo put at index 0. On success,
     * setAllData binds the spinner and resets the dates to today.
     */
    private void getStudentList() {
        try {
            apiServer.getStudentList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray resArray) {

                    try {
                        for (int i = 0; i < resArray.length(); i++) {
                            JSONObject student = resArray.getJSONObject(i);
                            // Each entry holds roll_number, a display name of name and surname
                            // joined by a space, studentId, name, father_name and surname. A
                            // missing key throws, so entries added before it stay in the list, but
                            // setAllData is not called.
                            GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("" + student.getString("roll_number"), student.getString("name") + " " + student.getString("surname"), "" + student.getString("studentId"), "" + student.getString("name"), "" + student.getString("father_name"), "" + student.getString("surname")));

                        }
                        setAllData();
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                        errDialogTryAgain(1, false);
                    }

                }

                @Override
                public void onFailureArray(String msg) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
            errDialogTryAgain(1, false);
        }
    }


    /**
     * count picks what Try again repeats: 1 reloads teacher and student data, 2 resends the leave,
     * and other values only close the dialog. msgNetwork chooses between the network message and
     * the server message. OK only closes the dialog and keeps the user on the screen.
     */
    public void errDialogTryAgain(final int count, final boolean msgNetwork) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.alert));

        if (msgNetwork) {
            dialog.setMessage(context.getResources().getString(R.string.network));
        } else {
            dialog.setMessage(context.getResources().getString(R.string.try_again_server));
        }

        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The network is checked again before retrying, so pressing Try again while
                // offline reopens this dialog instead of making a request.
                if (Utility.isNetworkAvailable(context)) {
                    if (count == 1) {
                        getTeacherInfo();
                    } else if (count == 2) {
                        addLeave();
                    }
                } else {
                    // If the network is still down, the dialog is shown again with the same code
                    // and the network message. The user can keep retrying until the network
                    // returns or they press OK.
                    errDialogTryAgain(count, true);
                }
            }
        });
        dialog.show();
    }

    private void setColor() {
    }

}
