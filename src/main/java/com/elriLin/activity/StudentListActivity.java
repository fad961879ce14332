/*
 * Lists the students for the stored user id, fetched from the server as a JSON array, and a popup
 * menu filters them into all students, those with the app installed, and those without. One
 * response fills three lists: each student goes into the main list and into exactly one of the
 * other two, chosen by whether device_type is empty. Picking a filter builds a new adapter over
 * the chosen list instead of filtering in place. Network and server failures show a dialog whose
 * Try Again button repeats the request.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elriLin.R;
import com.elriLin.adaptor.PopUpWindowAdapter;
import com.elriLin.adaptor.StudentListAdapter;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.PopWindowData;
import com.elriLin.model.StudentListData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ListView lst_student, lstv_popup_window;
    ImageView imgv_back, imgv_menu;
    ProgressDialog pd;
    StudentListAdapter studentListAdapter;
    PopUpWindowAdapter popUpWindowAdapter;
    /**
     * arrayListMain holds every parsed student, while the other two lists split the same
     * StudentListData objects by device_type.
     */
    ArrayList<StudentListData> arrayListMain = new ArrayList<>();
    ArrayList<StudentListData> arrayListInstall = new ArrayList<>();
    ArrayList<StudentListData> arrayListNotInstall = new ArrayList<>();
    ArrayList<PopWindowData> popWindowData = new ArrayList<>();
    PopupWindow mypopupWindow;
    FrameLayout fl_header;
    APIServer apiServer;
    AppPrefrece appPrefrece;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize(){
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView(){
        lst_student = (ListView) findViewById(R.id.lst_student);
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        imgv_menu = (ImageView) findViewById(R.id.imgv_menu);
        fl_header = (FrameLayout) findViewById(R.id.fl_header);
        /*POP UP*/
        setPopUpWindow();
    }

    private void setData(){
        // The adapter wraps arrayListMain itself, so refilling that list and calling
        // notifyDataSetChanged updates the view.
        studentListAdapter = new StudentListAdapter(context, arrayListMain);
        lst_student.setAdapter(studentListAdapter);

        if (Utility.isNetworkAvailable(context)) {
            getStudentList();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    private void setPopUpWindow(){
        // The titles also act as keys that the click handler matches with equals, and a title with
        // no match keeps the current list; "All" starts out selected.
        popWindowData.add(new PopWindowData("All", true));
        popWindowData.add(new PopWindowData("Installed App", false));
        popWindowData.add(new PopWindowData("Not Installed App", false));

        View popupView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_view, null);
        lstv_popup_window = (ListView) popupView.findViewById(R.id.lstv_menu);
        popUpWindowAdapter = new PopUpWindowAdapter(context, popWindowData);
        lstv_popup_window.setAdapter(popUpWindowAdapter);
        Utility.setCommonListViewHeightBasedOnChildren(lstv_popup_window);
        // The width is a fixed 130sdp converted to pixels, and the popup is focusable so it takes
        // key input such as back.
        mypopupWindow = new PopupWindow(popupView, context.getResources().getDimensionPixelOffset(R.dimen._130sdp), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lstv_popup_window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3){
                // All entries are cleared and then one is set, so exactly one entry stays
                // selected.
                for (int i=0; i<popWindowData.size(); i++){
                    popWindowData.get(i).setSelected(false);
                }
                popWindowData.get(position).setSelected(true);
                if(popWindowData.get(position).getTitle().equals("All")){
                    // A fresh adapter wraps the chosen list, which getStudentList clears and
                    // refills in place, so later loads still reach whichever filter is showing.
                    studentListAdapter = new StudentListAdapter(context, arrayListMain);
                }else if(popWindowData.get(position).getTitle().equals("Installed App")){
                    studentListAdapter = new StudentListAdapter(context, arrayListInstall);
                }else if(popWindowData.get(position).getTitle().equals("Not Installed App")){
                    studentListAdapter = new StudentListAdapter(context, arrayListNotInstall);
                }
                lst_student.setAdapter(studentListAdapter);
                studentListAdapter.notifyDataSetChanged();
                popUpWindowAdapter.notifyDataSetChanged();
                mypopupWindow.dismiss();
            }
        });
    }

    private void setLitionar(){
        imgv_back.setOnClickListener(this);
        imgv_menu.setOnClickListener(this);
    }

    private void setColor(){
        lst_student.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        if(view == imgv_back){
            onBackPressed();
        }else if(view == imgv_menu){
            // The popup drops below the menu icon, shifted 20 pixels down.
            mypopupWindow.showAsDropDown(imgv_menu, 0,20);
        }
    }

    /*GET Student LIST*/
    private void getStudentList() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getStudentList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray dataArray) {
                    try {
                        StudentListData studentListData;
                        // All three lists are cleared together so a retry does not duplicate rows
                        // in any of them.
                        arrayListMain.clear();
                        arrayListInstall.clear();
                        arrayListNotInstall.clear();
                        for(int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            // Every field is read with getString, so one missing key throws and
                            // ends parsing at that student; earlier students stay in the lists
                            // until the offered retry refills them.
                            studentListData = new StudentListData(""+object.getString("studentId"), ""+object.getString("photo"),
                                    ""+object.getString("surname"), ""+object.getString("name"), ""+object.getString("gr_number"),
                                    ""+object.getString("roll_number"), ""+object.getString("date_of_birth"),
                                    ""+object.getString("class"), ""+object.getString("gender"), ""+object.getString("cast"),
                                    ""+object.getString("father_name"), ""+object.getString("mother_name"), ""+object.getString("address"),
                                    ""+object.getString("user_id"), ""+object.getString("transportation_id"), ""+object.getString("studentId"),
                                    ""+object.getString("standard"), ""+object.getString("division"), ""+object.getString("stream"),
                                    ""+object.getString("email"), ""+object.getString("mobile"), ""+object.getString("vehicle_no"),
                                    ""+object.getString("registration_no"), ""+object.getString("route"), ""+object.getString("pickup_time"),
                                    ""+object.getString("drop_time"), ""+object.getString("driver_name"), ""+object.getString("driver_mobilenumber"),
                                    ""+object.getString("teacher_name"), ""+object.getString("teacher_id"), ""+object.getString("device_type"));

                            arrayListMain.add(studentListData);
                            // An empty device_type counts as not installed, and any other value
                            // counts as installed.
                            if(object.getString("device_type").equals("")){
                                arrayListNotInstall.add(studentListData);
                            }else{
                                arrayListInstall.add(studentListData);
                            }
                        }
                        studentListAdapter.notifyDataSetChanged();
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                        // The adapter is refreshed so the view matches whatever students were
                        // added before the error.
                        studentListAdapter.notifyDataSetChanged();
                        errDialogTryAgain(0, false);
                    }
                }

                @Override
                public void onFailureArray(String responseBody) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            // An exception thrown while starting the request only closes the progress dialog and
            // offers no retry.
            Utility.dismissProgressDialog(pd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so leaving the screen depends entirely on Utility.gotoBack.
        Utility.gotoBack(context);
    }

    /*ERROR DIALOG*/
    public void errDialogTryAgain(final int count, final boolean isNetwork){
        // count is passed along unchanged when the dialog is reopened.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if(isNetwork) {
            builder.setMessage(context.getResources().getString(R.string.network));
        }else{
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The dialog cannot be cancelled by back or an outside touch, so the user must press OK or
        // Try Again.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only closes the dialog and leaves the lists as they were.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                //Retry Code
                if(Utility.isNetworkAvailable(context)){
                    // A retry goes through getStudentList again, which shows a new progress dialog
                    // and refills all three lists.
                    getStudentList();
                }else{
                    // Without a network the dialog is shown again, with the network message,
                    // instead of calling the server.
                    errDialogTryAgain(count, true);
                }
            }
        });
        builder.show();
    }
}
