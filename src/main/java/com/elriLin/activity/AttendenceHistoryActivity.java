/*
 * Shows which students were absent on a chosen date for the class id kept in preferences. onCreate
 * wires the views, selects today in the calendar and, if a network is available, requests that
 * date. Each later calendar tap reformats the date into selectDate for the request and
 * displaytDate for the header, then requests again. attandanceList fills arrayList, the list
 * behind the adapter, from the reply and switches between the list with its header and the empty
 * text. One progress dialog is kept in pd for every request and its callbacks, and errors open a
 * dialog whose retry repeats the request.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.AttendenceHistoryStudentListAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.StudentListData;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields so the date listener, the reply callbacks and the retry dialog
 * all read the same selected date, views and progress dialog.
 */
public class AttendenceHistoryActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView imgv_back, imgv_add;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    ListView lst_student;
    AttendenceHistoryStudentListAdapter studentListAdapter;
    TextView txt_student_list, txt_nostudent;
    MaterialCalendarView mtrl_cal;
    /**
     * Date sent as the request's date parameter; the listener writes it as yyyy-MM-dd.
     */
    String selectDate = "";
    /**
     * Date shown in the header after a successful reply; the listener writes it as dd-MM-yyyy from
     * the same Calendar value as selectDate, so both always describe the same tap.
     */
    String displaytDate = "";
    /**
     * Progress dialog of the latest request; replaced on each call and closed by whichever
     * callback or catch runs.
     */
    ProgressDialog pd;
    ScrollView scrlv;
    /**
     * Reused by every date tap to turn the chosen CalendarDay into a Date before formatting.
     */
    Calendar calendar;
    /**
     * Rows given to the adapter; emptied and refilled in place, with notifyDataSetChanged after
     * each change so the ListView redraws.
     */
    ArrayList<StudentListData> arrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence_history);
        // The order matters: context is set in initialize, views are found in setView, and setData
        // builds the adapter that attandanceList clears, so the request below must come after all
        // of them.
        initialize();
        setView();
        setData();
        setListener();
        setColor();
        // Without a network nothing is requested and the screen stays empty until the dialog's
        // retry succeeds.
        if (Utility.isNetworkAvailable(context)) {
            attandanceList();
        } else {
            errDialogTryAgain(1, true);
        }
    }

    private void initialize() {
        context = AttendenceHistoryActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        scrlv = (ScrollView) findViewById(R.id.scrlv);
    }

    private void setView() {
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        lst_student = (ListView) findViewById(R.id.lst_student);
        txt_nostudent = (TextView) findViewById(R.id.txt_nostudent);
        txt_student_list = (TextView) findViewById(R.id.txt_student_list);
        imgv_add = (ImageView) findViewById(R.id.imgv_add);
        mtrl_cal = (MaterialCalendarView) findViewById(R.id.mtrl_cal);
    }

    private void setData() {
        // Lets the calendar change its height with the number of week rows in the month shown.
        mtrl_cal.setDynamicHeightEnabled(true);
        studentListAdapter = new AttendenceHistoryStudentListAdapter(context, arrayList, false);
        lst_student.setAdapter(studentListAdapter);
        calendar = Calendar.getInstance();
        // Today is highlighted and both date strings are filled from Utility before any tap,
        // because onCreate requests data straight after setup.
        mtrl_cal.setSelectedDate(CalendarDay.today());
        selectDate = Utility.getCurrentDate();
        displaytDate = Utility.getCurrentDate1();
    }

    private void setListener() {
        imgv_back.setOnClickListener(this);
        imgv_add.setOnClickListener(this);
        mtrl_cal.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The tapped day is copied into the shared Calendar and formatted twice,
                // yyyy-MM-dd for the request and dd-MM-yyyy for the header; both formatters use
                // the device's default locale.
                calendar.setTime(date.getDate());
                SimpleDateFormat dateFormatSelect = new SimpleDateFormat("yyyy-MM-dd");
                selectDate = dateFormatSelect.format(calendar.getTime());
                SimpleDateFormat dateFormatDisplay = new SimpleDateFormat("dd-MM-yyyy");
                displaytDate = dateFormatDisplay.format(calendar.getTime());
                // Every date tap starts a new request; each reply refills arrayList from empty.
                attandanceList();
            }
        });
    }

    private void setColor() {
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference with the fields found in setView; a click from any other
        // view does nothing.
        if (v == imgv_back)
            Utility.gotoBack(context);
        else if (v == imgv_add)
            Utility.gotoNext(context, ChooseDateActivity.class);
    }

    /**
     * Loads absentees for the class id in preferences and selectDate. The list is cleared and the
     * empty text reset before the call, so a failed call leaves an empty list rather than the
     * previous date's data; it is cleared again on success, so the reply to an earlier date's
     * call still pending adds no rows to the latest one's. That call's progress dialog is closed.
     */
    private void attandanceList() {
        arrayList.clear();
        studentListAdapter.notifyDataSetChanged();
        txt_nostudent.setText(context.getResources().getText(R.string.No_student_is_absent));
        // An earlier dialog is closed before pd is overwritten, so quick date taps leave only one
        // progress dialog on screen.
        Utility.dismissProgressDialog(pd);
        pd = Utility.showProgressDialog(context);
        try {
            // The class id and selectDate are read when the call is made, so a later tap does not
            // change the date this request asks for.
            apiServer.attendanceHistory(new APIResponse() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        arrayList.clear();
                        // Only a type of exactly "success" fills the list; any other type shows
                        // the reply's message in the empty text instead.
                        if (responseObj.getString("type").equals("success")) {
                            JSONArray jsonArray = responseObj.getJSONArray("absentdata");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject studentObj = jsonArray.getJSONObject(i);
                                // Only photo, student_name, gr_number, roll_number and class are
                                // filled; every other constructor slot gets an empty string.
                                arrayList.add(new StudentListData("", "" + studentObj.getString("photo"), "",
                                        "" + studentObj.getString("student_name"), "" + studentObj.getString("gr_number"),
                                        "" + studentObj.getString("roll_number"), "", "" + studentObj.getString("class"), "",
                                        "", "", "", "", "", "", "", "", "", "", "",
                                        "", "", "", "", "", "", "", "", "", "", ""));
                            }
                            // "absent" and "present" arrive as strings; a non-numeric value throws
                            // NumberFormatException, handled with the JSONException below.
                            int absent = Integer.parseInt(responseObj.getString("absent"));
                            int present = Integer.parseInt(responseObj.getString("present"));
                            String strAbsent = "";
                            String strPresent = "";
                            // Counts above one pick the plural label and zero or one the singular:
                            // with present 12 and absent 1 the header shows the plural present
                            // label with 12 and the singular absent label with 1.
                            if (absent > 1) {
                                strAbsent = context.getResources().getString(R.string.TotalAbsentStudents);
                            } else {
                                strAbsent = context.getResources().getString(R.string.TotalAbsentStudent);
                            }
                            if (present > 1) {
                                strPresent = context.getResources().getString(R.string.TotalPresentStudents);
                            } else {
                                strPresent = context.getResources().getString(R.string.TotalPresentStudent);
                            }
                            // The header has three lines: the list title with displaytDate, then
                            // the present label and count, then the absent label and count.
                            txt_student_list.setText(context.getResources().getString(R.string.Absent_Student_List) + " : " + displaytDate + "\n" + strPresent + " : " + present + "\n" + strAbsent + " : " + absent);
                        } else {
                            // The list is still empty from the clear above, so the row-count check
                            // below shows this message.
                            txt_nostudent.setText(responseObj.getString("message"));
                        }
                        studentListAdapter.notifyDataSetChanged();
                        // Called after the adapter refresh so the height is computed from the new
                        // rows.
                        Utility.setCommonListViewHeightBasedOnChildren(lst_student);
                        // Visibility follows the row count, not the reply type: a success with an
                        // empty absentdata array hides the header and shows the no-absent text set
                        // before the request.
                        if (arrayList.size() == 0) {
                            txt_nostudent.setVisibility(View.VISIBLE);
                            lst_student.setVisibility(View.INVISIBLE);
                            txt_student_list.setVisibility(View.INVISIBLE);
                        } else {
                            txt_nostudent.setVisibility(View.INVISIBLE);
                            lst_student.setVisibility(View.VISIBLE);
                            txt_student_list.setVisibility(View.VISIBLE);
                        }
                        // Brings the scroll view back to the top so a new result starts in view.
                        scrlv.smoothScrollTo(0, 0);
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException | NumberFormatException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                        arrayList.clear();
                        studentListAdapter.notifyDataSetChanged();
                        errDialogTryAgain(1, false);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // The list was already emptied before the request, so only the dialog and the
                    // retry prompt are handled here.
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getClassId(), selectDate);
        } catch (Exception e) {
            // Only the progress dialog is closed here; no message or retry prompt is shown.
            Utility.dismissProgressDialog(pd);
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
     * Alert for a failed or impossible request: OK only closes it and leaves the screen as it is,
     * while try again repeats attandanceList when a network is available. isnetowk picks the
     * network message over the server one.
     */
    public void errDialogTryAgain(final int count, final boolean isnetowk) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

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
                    attandanceList();
                } else {
                    // With still no network, the dialog is shown again with the network message
                    // instead of retrying.
                    errDialogTryAgain(count, true);
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
}
