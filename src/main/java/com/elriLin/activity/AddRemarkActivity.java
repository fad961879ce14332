/*
 * Lets a user file a remark (appreciation or complaint) about one or more students of a chosen
 * class, with a title, description and date, and send it through APIServer.addRemark. onCreate
 * wires the views, then fills the class spinner from the shared
 * GlobalAppConfiguration.classArrayList, loading it first through getTeacherInfo when it is empty.
 * Choosing a class fetches that class's students into studentArrayList, which the multi-select
 * dialog edits in place and whose chosen ids end up in student_id. Every network call shows a
 * progress dialog in pd, and failures open errDialogTryAgain, whose status code (1 student list, 2
 * submit, 3 teacher info) picks the call that "Try again" repeats.
 */
package com.elriLin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.CustomSelectionAdapter;
import com.elriLin.adaptor.SpinnerCustomAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers, the API callbacks and the dialogs, so
 * each callback reads whatever class_id, student_id and studentArrayList hold when it runs.
 */
public class AddRemarkActivity extends BaseActivity implements View.OnClickListener {
    ImageView imgv_back;
    Spinner spinner_class;
    SpinnerCustomAdapter spinnerCustomAdapterClass;

    TextView txt_student;
    EditText edt_tilte_hw;
    EditText edt_description;
    /**
     * Starts with a single placeholder row (id "0"), and getStudentList replaces it on success;
     * each row's isSelect flag is the selection state the student dialog edits directly.
     */
    public ArrayList<ClassStudentCommonList> studentArrayList = new ArrayList<>();
    TextView txt_submit;
    TextView txt_date;
    RadioButton rb_appriciation, rb_complaints;

    ProgressDialog pd;
    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    /**
     * Empty until the spinner reports a selection; "0" is the id of the placeholder row at
     * position 0, and checkValidation rejects both.
     */
    String class_id = "";
    /**
     * Comma-joined studentId values of the rows picked in the dialog, for example "id1,id2";
     * cleared whenever the class changes.
     */
    String student_id = "";

    /**
     * date holds the API format from Utility.getCurrentDate, while txt_date shows the display
     * format from getCurrentDate1, so the two are always set together.
     */
    String title = "", description = "", type = "complaints", date = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remark);
        // Views must be found by setView before setData fills them, and setData must build the
        // adapter before setLitionar reads classArrayList by spinner position.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

    }

    private void initialize() {
        context = AddRemarkActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);

        // Gives the student dialog a single non-selectable-looking entry prompting for a class
        // until a class's students are loaded.
        studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class_first) + " ", ""));
        if (!Utility.isNetworkAvailable(context))
            Utility.errDialog(context.getResources().getString(R.string.network), context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        txt_student = findViewById(R.id.txt_student);
        edt_tilte_hw = findViewById(R.id.edt_tilte_hw);
        edt_description = findViewById(R.id.edt_description);
        txt_submit = findViewById(R.id.txt_submit);
        txt_date = findViewById(R.id.txt_date);
        rb_appriciation = findViewById(R.id.rb_appriciation);
        rb_complaints = findViewById(R.id.rb_complaints);

        spinner_class = findViewById(R.id.spinner_class);
    }

    private void setData() {

        txt_date.setText(Utility.getCurrentDate1());
        date = Utility.getCurrentDate();
        // classArrayList is static and shared across screens; an empty list means the teacher's
        // classes were never loaded, otherwise the cached list is reused without a request.
        if (GlobalAppConfiguration.classArrayList.size() == 0) {
            getAllApiData();
        } else {
            setAllData();
        }
    }

    private void setAllData() {
        txt_date.setText(Utility.getCurrentDate1());
        date = Utility.getCurrentDate();
        spinnerCustomAdapterClass = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.classArrayList, getResources());
        spinner_class.setAdapter(spinnerCustomAdapterClass);

        try {
            // Reads the Spinner's private popup through reflection to cap the dropdown height; in
            // dialog mode the field is not a ListPopupWindow and the cast fails, which the catch
            // below absorbs.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            if (GlobalAppConfiguration.classArrayList.size() > 11) {
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner_class);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
    }

    private void setLitionar() {
        txt_submit.setOnClickListener(this);
        txt_date.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
        txt_student.setOnClickListener(this);

        spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classArrayList directly, which works because the adapter
                // was built from that same list.
                class_id = GlobalAppConfiguration.classArrayList.get(position).getId();
                // Either branch clears any earlier student choice, since student ids belong to the
                // previous class; only the hint differs.
                if (class_id.equals("0")) {
                    txt_student.setHint(context.getResources().getString(R.string.select_class_first));
                    txt_student.setText("");
                    student_id = "";
                } else {
                    txt_student.setHint(context.getResources().getString(R.string.select_student));
                    txt_student.setText("");
                    student_id = "";
                }
                // Runs even for the placeholder class "0", so a fetch with that id is made
                // whenever the placeholder is selected.
                getStudentList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields filled in setView.
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_submit) {
            checkValidation();
        } else if (v == txt_date) {
            openDatePicker();
        } else if (v == txt_student) {
            selectStudentDialog();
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

    private void openDatePicker() {
        String date = txt_date.getText().toString().trim();
        // The displayed date is split on '-' as day, month, year; the month is reduced by one
        // because DatePickerDialog months are zero-based, so a text month of 3 opens the picker at
        // index 2.
        String[] aar = date.split("-");
        int month = Integer.parseInt(aar[1]) - 1, year = Integer.parseInt(aar[2]), day = Integer.parseInt(aar[0]);

        DatePickerDialog fromDialog = new DatePickerDialog(context, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                // monthOfYear + 1 turns the picker's zero-based month back into a calendar month
                // before both the display text and the API field are rebuilt from the same parts.
                txt_date.setText(Utility.setDateMainFormate(selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                AddRemarkActivity.this.date = Utility.setDateFromCalDialog(selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);
        fromDialog.show();
    }

    private void checkValidation() {
        title = edt_tilte_hw.getText().toString().trim();
        description = edt_description.getText().toString().trim();
        // Anything other than the appreciation button being checked, including neither being
        // checked, sends "complaints".
        if (rb_appriciation.isChecked())
            type = "appreciation";
        else
            type = "complaints";
        String err = "";

        // The else-if chain reports only the first failed check, in the order class, student,
        // title, description; each message carries a leading newline.
        if (class_id.isEmpty() || class_id.equals("0")) {
            err += "\n" + context.getResources().getString(R.string.err_select_class);
        } else if (student_id.isEmpty() || student_id.equals("0")) {
            err += "\n" + context.getResources().getString(R.string.err_select_student);
        } else if (title.isEmpty()) {
            err += "\n" + context.getResources().getString(R.string.err_title);
        } else if (description.isEmpty()) {
            err += "\n" + context.getResources().getString(R.string.err_desc);
        }
        if (err.isEmpty()) {
            if (!Utility.isNetworkAvailable(context)) {
                // Status 2 makes "Try again" call addRemarks once the network is back.
                errDialogTryAgain(2, true);
            } else {
                addRemarks();
            }

        } else {
            // Drops the leading newline added to the single collected message.
            err = err.substring(1);
            Utility.errDialog(err, context);
        }
    }

    private void addRemarks() {
        pd = Utility.showProgressDialog(context);
        // Sends the fields captured by checkValidation, so edits made after pressing submit are
        // not included.
        apiServer.addRemark(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Only a "type" value equal to "sucess", ignoring case, counts as success; any
                    // other value shows the server message in a toast and leaves the form as it
                    // was.
                    if (object.getString("type").equalsIgnoreCase("sucess")) {
                        edt_tilte_hw.setText("");
                        edt_description.setText("");
                        // Resetting the spinner to the placeholder triggers onItemSelected when
                        // the position changes, which clears student_id and the student text.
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
                    // A response missing "type" or "message" is handled like a server failure and
                    // offers to resubmit.
                    errDialogTryAgain(2, false);
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(2, false);
            }
        }, title, description, type, class_id, student_id, appPrefrece.getUserId(), date);
    }

    private void successAndBAck(String msg) {
        // Not cancelable, so the only way out is OK, which navigates back.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> Utility.gotoBack(context));
        builder.show();
    }

    private void getStudentList() {
        // A lookup still pending for an earlier selection has its progress dialog closed first.
        Utility.dismissProgressDialog(pd);
        // pd is replaced by this call, and any earlier dialog it referenced was closed just above.
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getStudentListByClass(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray response) {
                    // The list is cleared only on success; if the request fails, the previous
                    // class's students stay in the list.
                    studentArrayList.clear();
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            // Each row keeps roll number as id, "roll - name surname" as the
                            // display name and studentId in the other field, which the Done button
                            // later joins into student_id.
                            studentArrayList.add(new ClassStudentCommonList("" + jsonObject.getString("roll_number"), jsonObject.getString("roll_number") + " - " + jsonObject.getString("name") + " " + jsonObject.getString("surname"), "" + jsonObject.getString("studentId")));
                        }
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }

                @Override
                public void onFailureArray(String msg) {
                    Utility.dismissProgressDialog(pd);
                    // Status 1 makes "Try again" repeat the student fetch for the current
                    // class_id.
                    errDialogTryAgain(1, false);
                }
            }, class_id);
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request, before any callback runs.
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * Edits isSelect on the shared rows as the user taps, so Done only has to read the flags,
     * while Cancel must rebuild them from the text in txt_student.
     */
    private void selectStudentDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_selection_dialog);
        LinearLayout ll_main = dialog.findViewById(R.id.ll_main);
        CheckBox chbx_all = dialog.findViewById(R.id.chbx_all);
        ListView lstv = dialog.findViewById(R.id.lstv);

        CustomSelectionAdapter customSelectionAdapter = new CustomSelectionAdapter(context, studentArrayList);
        lstv.setAdapter(customSelectionAdapter);

        // Starts true, so an empty list leaves the select-all box checked.
        boolean isAll = true;
        for (int i = 0; i < studentArrayList.size(); i++) {
            Log.e("Tag -> ", studentArrayList.get(i).isSelect() + " " + i);
            if (studentArrayList.get(i).isSelect()) {

            } else {
                isAll = false;
                break;
            }
        }
        chbx_all.setChecked(isAll);
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(context.getResources().getString(R.string.select_student));
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        TextView txt_done = dialog.findViewById(R.id.txt_done);

        // More than 10 rows get a fixed _350sdp container height; shorter lists are sized to their
        // rows.
        if (studentArrayList.size() > 10) {
            ll_main.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen._350sdp);
        } else
            Utility.setCommonListViewHeightBasedOnChildren(lstv);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restore the selection shown in txt_student
                String name = txt_student.getText().toString();
                // Cancel clears every flag, then re-marks rows whose display name matches a
                // comma-separated part of txt_student, case-insensitively; "1 - A B,2 - C D"
                // splits into two names, each selecting its row.
                for (int i = 0; i < studentArrayList.size(); i++) {
                    studentArrayList.get(i).setSelect(false);
                }
                if (!name.equals("")) {
                    if (name.contains(",")) {
                        String[] nname = name.split(",");

                        for (int i = 0; i < nname.length; i++) {
                            for (int j = 0; j < studentArrayList.size(); j++) {
                                if (nname[i].equalsIgnoreCase(studentArrayList.get(j).getName())) {
                                    studentArrayList.get(j).setSelect(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < studentArrayList.size(); i++) {
                            if (name.equalsIgnoreCase(studentArrayList.get(i).getName())) {
                                studentArrayList.get(i).setSelect(true);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // Copies the checkbox state onto every row, then refreshes the list so the checkmarks
        // match.
        chbx_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < studentArrayList.size(); i++) {
                    studentArrayList.get(i).setSelect(chbx_all.isChecked());
                }
                customSelectionAdapter.notifyDataSetChanged();
            }
        });
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row, then rescans every row so select-all is checked only
                // when all are selected.
                if (studentArrayList.get(position).isSelect()) {

                    studentArrayList.get(position).setSelect(false);
                } else {
                    studentArrayList.get(position).setSelect(true);
                }
                boolean isAll = true;
                for (int i = 0; i < studentArrayList.size(); i++) {
                    Log.e("Tag -> ", studentArrayList.get(i).isSelect() + " " + i);
                    if (studentArrayList.get(i).isSelect()) {

                    } else {
                        isAll = false;
                        break;
                    }
                }
                chbx_all.setChecked(isAll);
                customSelectionAdapter.notifyDataSetChanged();
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // student_id is reset before the scan, so closing with nothing selected leaves it
                // empty and checkValidation rejects the submit.
                String name = "";
                student_id = "";
                for (int i = 0; i < studentArrayList.size(); i++) {
                    if (studentArrayList.get(i).isSelect()) {
                        // Selected rows are joined in list order; two picks give "name1,name2" for
                        // display and "id1,id2" as student_id.
                        if (name.isEmpty()) {
                            name = name + studentArrayList.get(i).getName();
                            student_id = student_id + studentArrayList.get(i).getOther();

                        } else {
                            name = name + "," + studentArrayList.get(i).getName();
                            student_id = student_id + "," + studentArrayList.get(i).getOther();
                        }
                    }
                }
                txt_student.setText(name);
                dialog.dismiss();
            }
        });
        try {
            // Showing the dialog is wrapped so a failure to show it is only logged.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************INITIALIZE CLASS METHODS*******************************************/
    private void setColor() {

    }
    /*****************************************APIS*******************************************/

    private void getAllApiData() {
        // Status 3 makes "Try again" repeat the teacher lookup.
        if (!Utility.isNetworkAvailable(context))
            errDialogTryAgain(3, true);
        else
            getTeacherInfo();
    }

    private void getTeacherInfo() {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray response) {
                // Each response element rebuilds both global lists from scratch with a placeholder
                // first, so with several elements only the last one's subjects and classes remain.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        // The whole teacher object is stored as the profile before its arrays are
                        // read.
                        appPrefrece.setProfile(object);
                        GlobalAppConfiguration.subjectArrayList.clear();
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));
                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        JSONArray array = object.getJSONArray("subject");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object1 = array.getJSONObject(j);
                            // Subject rows keep the server id and use the subject name as both
                            // display name and other field.
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + object1.getString("id"), object1.getString("subject") + "", "" + object1.getString("subject")));
                        }
                        JSONArray array1 = object.getJSONArray("class");
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object1 = array1.getJSONObject(j);
                            GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + object1.getString("id"), "" + object1.getString("class"), "" + object1.getString("class")));
                        }
                    } catch (Exception e) {
                        // A parse failure offers a retry, but setAllData below still runs with
                        // whatever rows were added before the failure.
                        errDialogTryAgain(3, false);
                    }
                    try {
                        setAllData();
                        Utility.dismissProgressDialog(pd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                // With no elements, the loop never dismisses the progress dialog, so it is closed
                // here and the spinner stays without an adapter.
                if (response.length() == 0) {
                    Utility.dismissProgressDialog(pd);
                }
            }

            @Override
            public void onFailureArray(String msg) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(3, false);
            }
        }, appPrefrece.getUserId());
    }

    /**
     * status selects what "Try again" repeats: 1 getStudentList, 2 addRemarks, 3 getTeacherInfo;
     * isNetwork only chooses between the network message and the server message.
     */
    public void errDialogTryAgain(int status, boolean isNetwork) {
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
                // OK only closes the dialog and retries nothing.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The network is checked again at the moment "Try again" is pressed, not when the
                // dialog opened.
                if (Utility.isNetworkAvailable(context)) {
                    if (status == 1)
                        getStudentList();
                    else if (status == 2) {
                        addRemarks();
                    } else if (status == 3)
                        getTeacherInfo();
                } else {
                    // If the network is still down, the dialog is shown again with the network
                    // message and the same status, so the user can keep retrying.
                    errDialogTryAgain(status, true);
                }
            }
        });
        builder.show();
    }
}
