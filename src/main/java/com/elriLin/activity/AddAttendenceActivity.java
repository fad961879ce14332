/*
 * Takes one day's attendance for a class. It builds one row per student from the roster and shows
 * present and absent counts. The absent students' ids are sent to the server. The roster is reused
 * from GlobalAppConfiguration.studentArrayList when that list is non-empty; otherwise
 * getStudentList fetches it, refills the shared list and then builds the rows. Both paths skip
 * index 0, which getStudentList fills with a select-student placeholder. Done shows a confirmation
 * with the counts, and confirming posts the attendance, where success sets the static is_done flag
 * and goes back. Every failure goes through errDialogTryAgain, whose status code picks the call to
 * retry.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.AttendenceAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.AttendenceDailyData;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAttendenceActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ImageView imgv_back;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    EditText edt_search;
    TextView txt_date, txt_done, txt_present, txt_absent;
    ProgressDialog pd;
    ListView lst_attend;
    /**
     * Rows behind the list view. The same instance is passed to AttendenceAdapter, so appending to
     * it and calling notifyDataSetChanged refreshes the screen. changeTitleCount, checkValidation
     * and addAttandance all count or collect from these rows through isPresent.
     */
    ArrayList<AttendenceDailyData> arrayList;
    AttendenceAdapter attendenceAdapter;
    /**
     * Filled by checkValidation from the shown date, after Utility.setDateMainFormateReverse
     * converts it. addAttandance sends it, so a retried post reuses the date from the last Done
     * tap.
     */
    String date = "";
    /**
     * Set to true only after the server reports success; this class never clears it.
     */
    public static boolean is_done = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attendence);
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
    }

    private void setView() {
        lst_attend = findViewById(R.id.lst_attend);
        edt_search = findViewById(R.id.edt_search);
        imgv_back = findViewById(R.id.imgv_back);
        txt_date = findViewById(R.id.txt_date);
        txt_done = findViewById(R.id.txt_done);
        txt_present = findViewById(R.id.txt_present);
        txt_absent = findViewById(R.id.txt_absent);
    }

    private void setData() {
        // The date arrives in display form from the "date" extra; checkValidation converts it back
        // before sending.
        txt_date.setText(getIntent().getStringExtra("date"));
        arrayList = new ArrayList<>();
        attendenceAdapter = new AttendenceAdapter(context, arrayList);
        lst_attend.setAdapter(attendenceAdapter);
        // An empty shared list means no roster is cached yet. Without a network the retry dialog
        // opens with status 1, so its retry calls getStudentList.
        if (GlobalAppConfiguration.studentArrayList.size() == 0) {
            if (Utility.isNetworkAvailable(context)) {
                getStudentList();
            } else {
                errDialogTryAgain(1, true);
            }
        } else {
            for (int i = 0; i < GlobalAppConfiguration.studentArrayList.size(); i++) {
                ClassStudentCommonList studentCommonList = GlobalAppConfiguration.studentArrayList.get(i);
                // Index 0 is skipped to match the placeholder layout. A cached list of 31 entries
                // therefore gives 30 rows.
                if (i > 0) {
                    // The display name joins surname, student name and father name with single
                    // spaces.
                    arrayList.add(new AttendenceDailyData(studentCommonList.getOther() + "", studentCommonList.getSurname() + " " + studentCommonList.getStudentName() + " " + studentCommonList.getFatherName(), studentCommonList.getId() + "", true));
                }
            }
            attendenceAdapter.notifyDataSetChanged();
            changeTitleCount();
        }
    }

    /**
     * Shows a progress dialog and requests the roster for the logged-in user id. On success it
     * rebuilds the shared list and then appends rows to arrayList in the same way as setData's
     * cached branch.
     */
    private void getStudentList() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getStudentList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray jsonArray) {
                    try {
                        // The shared list is cleared and the placeholder put at index 0 before
                        // parsing, so the index-0 skip below and in setData holds for both paths.
                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Any entry missing one of these keys throws JSONException, which
                            // drops the whole response and offers a retry.
                            GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("" + jsonObject.getString("roll_number"), jsonObject.getString("name") + " " + jsonObject.getString("surname"),
                                    "" + jsonObject.getString("studentId"), "" + jsonObject.getString("name"), "" + jsonObject.getString("father_name"), "" + jsonObject.getString("surname")));
                        }
                        for (int i = 0; i < GlobalAppConfiguration.studentArrayList.size(); i++) {
                            ClassStudentCommonList studentCommonList = GlobalAppConfiguration.studentArrayList.get(i);
                            if (i > 0) {
                                arrayList.add(new AttendenceDailyData(studentCommonList.getOther() + "", studentCommonList.getSurname() + " " + studentCommonList.getStudentName() + " " + studentCommonList.getFatherName(), studentCommonList.getId() + "", true));
                            }
                        }
                        attendenceAdapter.notifyDataSetChanged();
                        changeTitleCount();
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                        // The rows parsed so far are dropped, so no screen takes them for the class.
                        GlobalAppConfiguration.studentArrayList.clear();
                        // Status 1 with the server message makes retry fetch the roster again.
                        // arrayList gains no rows on this path, because the append loop runs only
                        // after every entry has parsed.
                        errDialogTryAgain(1, false);
                    }

                }

                @Override
                public void onFailureArray(String message) {
                    Utility.dismissProgressDialog(pd);
                    // A request failure is shown with the network message, even though the network
                    // was available when the call started.
                    errDialogTryAgain(1, true);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            // An exception raised while issuing the request only closes the progress dialog; no
            // retry dialog is shown.
            Utility.dismissProgressDialog(pd);
        }
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        txt_done.setOnClickListener(this);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke re-filters the adapter with the whole current text.
                attendenceAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setColor() {

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the stored references.
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_done) {
            checkValidation();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the success dialog leave through Utility.gotoBack.
        Utility.gotoBack(context);
    }

    private void checkValidation() {
        // The date is converted before the network check, so it is set even when the network
        // message is shown.
        date = Utility.setDateMainFormateReverse(txt_date.getText().toString().trim());
        if (Utility.isNetworkAvailable(context)) {
            // Same count as changeTitleCount, recomputed here so the confirmation reflects the
            // rows at tap time.
            int present = 0, absent = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).isPresent()) {
                    present++;
                } else {
                    absent++;
                }
            }
            String msgAbs = "";
            // The plural string is used only above 1. For example 3 absent and 1 present gives the
            // plural absent line and the singular present line; 0 also takes the singular.
            msgAbs = absent > 1 ? (context.getResources().getString(R.string.TotalAbsentStudents) + " : " + absent) : (context.getResources().getString(R.string.TotalAbsentStudent) + " : " + absent);
            msgAbs = msgAbs + "\n" + (present > 1 ? (context.getResources().getString(R.string.TotalPresentStudents) + " : " + present) : (context.getResources().getString(R.string.TotalPresentStudent) + " : " + present));

            showConfirmAlert(msgAbs);
        } else {
            Utility.errDialog(context.getResources().getString(R.string.network), context);
        }
    }

    /**
     * Builds a comma-separated list of absent ids and posts it with the class id, date and user
     * id. For example, absent ids 12 and 15 give "12,15". When everyone is present it sends an
     * empty string.
     */
    private void addAttandance() {
        String absenntIds = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isPresent()) {

            } else {
                // Checking for the empty string keeps a comma from being put before the first id.
                if (absenntIds.equals("")) {
                    absenntIds = arrayList.get(i).getId();
                } else {
                    absenntIds = absenntIds + "," + arrayList.get(i).getId();
                }
            }
        }

        pd = Utility.showProgressDialog(context);
        apiServer.addAttandance(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The type must equal "sucess" exactly here, case included; any other value
                    // shows the server message in a toast and keeps the screen open.
                    if (jsonObject.getString("type").toString().equals("sucess")) {
                        Utility.dismissProgressDialog(pd);
                        is_done = true;
                        successAndBAck(jsonObject.getString("message"));
                    } else {
                        Utility.dismissProgressDialog(pd);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                    // A response missing "type" or "message" ends here, and the toast shows the
                    // exception's own message.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // Status 2 makes retry call addAttandance again, which rebuilds the absent ids
                // from the rows as they are then.
                errDialogTryAgain(2, false);
            }
        }, appPrefrece.getClassId(), absenntIds, date, appPrefrece.getUserId());
    }

    /**
     * sts picks the retry action: 1 refetches the roster and 2 reposts attendance. Any other value
     * makes retry just close the dialog. isNetwork picks the network or the server message. The
     * dialog cannot be dismissed by tapping outside, so the user must pick OK, which only closes
     * it, or try again.
     */
    public void errDialogTryAgain(final int sts, boolean isNetwork) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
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
                            if (sts == 1) {
                                getStudentList();
                            } else if (sts == 2) {
                                addAttandance();
                            }

                        } else {
                            // If the network is still down, the dialog is shown again with the
                            // network message and retry stays available.
                            errDialogTryAgain(sts, true);
                        }
                    }
                });
        builder1.show();
    }

    /**
     * Not cancelable, so the only way out is OK, which leaves the screen through onBackPressed.
     */
    private void successAndBAck(String msg) {
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onBackPressed();
                    }
                });
        builder1.show();
    }

    /**
     * Confirmation before posting: OK sends the attendance and Cancel closes the dialog. Unlike
     * the other dialogs, this one can also be dismissed by tapping outside.
     */
    public void showConfirmAlert(String msgAbs) {

        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
        builder1.setMessage(msgAbs);

        builder1.setPositiveButton(
                context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addAttandance();
                    }
                });
        builder1.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.show();
    }

    /**
     * Recounts every row and writes both totals, for example 28 and 2, to the header views. It is
     * called each time rows are loaded.
     */
    public void changeTitleCount() {
        int present = 0, absent = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isPresent()) {
                present++;
            } else {
                absent++;
            }
        }
        txt_present.setText("" + present);
        txt_absent.setText("" + absent);
    }
}
