/*
 * Teacher home screen that loads the signed-in teacher's profile and class data and builds a side
 * drawer menu and a dashboard list from it. onCreate binds views, wires listeners and requests
 * teacher detail; that reply saves the profile in AppPrefrece, resets the shared subject, class
 * and student lists in GlobalAppConfiguration, then requests the student list. Each onResume also
 * checks for an app update and fetches statistics, and both the teacher reply and the statistics
 * reply call setAllListData to rebuild the menus. One ProgressDialog field is shown by one request
 * and dismissed by whichever callback ends the chain, and logout deletes the device on the server
 * before clearing preferences.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.MenuAdapter;
import com.elriLin.adaptor.MenuDashboardAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.model.MenuDashboardData;
import com.elriLin.model.MenuData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks through onClick; list items and the language switch use anonymous
 * listeners set in setLitionar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Set in initialize and returned by getInstance, so callbacks and menu handlers reach this
     * activity through it; it stays null until onCreate has run initialize.
     */
    public static MainActivity mainActivity;
    DrawerLayout drawerLayout;
    NavigationView navigationView, nvViewList;
    Context context;
    ListView lst_dashboard_menu, lstview_menu;
    LinearLayout ll_logout, ll_profile, ll_student_list, ll_class_timetable, ll_change_password;
    ImageView imgv_menu,imgv_stud_list,imgv_timetable,imgv_password,imgv_logout;
    TextView txt_profile, txt_profile_menu, txt_stud_name_menu, txt_student_list, txt_class_timetable, txt_change_password,
            txt_teacher_name, txt_class;
    AppPrefrece appPrefrece;
    MenuAdapter menuSliderAdapter;
    APIServer apiServer;
    MenuDashboardAdapter menuDashboardAdapter;
    /**
     * Backing list for the dashboard adapter created in setData; setAllListData clears and refills
     * this same instance, so the adapter must not be given a new list.
     */
    ArrayList<MenuDashboardData> menuDashboardDataArrayList = new ArrayList<MenuDashboardData>();
    /**
     * Statistic labels stay empty until getStattistics succeeds, so a dashboard built from the
     * teacher reply before then shows blank counts.
     */
    String today_note = "", today_remark = "", total_remarks = "", today_homework = "", total_homeworks = "", total_notes = "";
    boolean today_attendance = false;
    /**
     * Shared by getTeacherInfo, getStudentList and callDeleteMobileDevice; getStudentList never
     * creates its own and relies on the dialog the teacher request opened.
     */
    ProgressDialog pd;
    SwitchCompat switch_compat;
    public static MainActivity getInstance()
    {
        return mainActivity;
    }

    /**
     * Order matters: initialize creates apiServer and appPrefrece before setData reads the
     * language preference, setView must find the views before setData, setLitionar and setColor
     * use them, and setData creates the dashboard adapter before any reply can call
     * setAllListData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.context = this;
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
        getData();
        getDeviceInfo();
    }

    /**
     * Offline, this shows Utility's dialog rather than this class's retry dialog, so there is no
     * retry button here.
     */
    public void getData()
    {
        if (Utility.isNetworkAvailable(context))
        {
            getAllApiData();
        }
        else
        {
            Utility.errDialogTryAgain(context.getResources().getString(R.string.network), context);
        }
    }

    /**
     * Publishing the instance here is what lets getInstance serve the drawer toggle, logout and
     * language handlers.
     */
    private void initialize()
    {
        this.context = this;
        mainActivity = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(MainActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView()
    {
        nvViewList = (NavigationView) findViewById(R.id.nvViewList);
        lstview_menu = (ListView) findViewById(R.id.lstview_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lauout_list);
        navigationView = (NavigationView) findViewById(R.id.nvViewList);
        lst_dashboard_menu = (ListView) findViewById(R.id.lst_dashboard_menu);

        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        ll_student_list = (LinearLayout) findViewById(R.id.ll_student_list);
        ll_class_timetable = (LinearLayout) findViewById(R.id.ll_class_timetable);
        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);

        imgv_menu = (ImageView) findViewById(R.id.imgv_menu);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_profile_menu = (TextView) findViewById(R.id.txt_profile_menu);
        txt_stud_name_menu = (TextView) findViewById(R.id.txt_stud_name_menu);
        txt_student_list = (TextView) findViewById(R.id.txt_student_list);
        txt_class_timetable = (TextView) findViewById(R.id.txt_class_timetable);
        txt_change_password = (TextView) findViewById(R.id.txt_change_password);
        txt_teacher_name = (TextView) findViewById(R.id.txt_teacher_name);
        txt_class = (TextView) findViewById(R.id.txt_class);

        imgv_stud_list=(ImageView)findViewById(R.id.imgv_stud_list);
        imgv_timetable=(ImageView)findViewById(R.id.imgv_timetable);
        imgv_password=(ImageView)findViewById(R.id.imgv_password);
        imgv_logout=(ImageView)findViewById(R.id.imgv_logout);

        switch_compat = (SwitchCompat)findViewById(R.id.switch_compat);

    }

    /**
     * Each space in the three tile labels becomes a line break, so a two-word title wraps onto two
     * lines.
     */
    private void setData()
    {
        txt_student_list.setText(context.getString(R.string.student_list).replace(" ", "\n"));
        txt_class_timetable.setText(context.getString(R.string.class_timetable_title).replace(" ", "\n"));
        txt_change_password.setText(context.getString(R.string.chng_pass).replace(" ", "\n"));
        menuDashboardAdapter = new MenuDashboardAdapter(context, menuDashboardDataArrayList);
        lst_dashboard_menu.setAdapter(menuDashboardAdapter);

        // The switch is set before setLitionar adds its change listener, so restoring the saved
        // state here does not call setLanguageMy.
        if(appPrefrece.getIsGujrati())
        {
            switch_compat.setChecked(true);
        }
        else
        {
            switch_compat.setChecked(false);
        }
    }

    /**
     * The menu icon is tinted white and the four tile icons take the theme colour.
     */
    private void setColor()
    {
        imgv_menu.setColorFilter(context.getResources().getColor(R.color.white));

        imgv_stud_list.setColorFilter(context.getResources().getColor(R.color.theme));
        imgv_timetable.setColorFilter(context.getResources().getColor(R.color.theme));
        imgv_password.setColorFilter(context.getResources().getColor(R.color.theme));
        imgv_logout.setColorFilter(context.getResources().getColor(R.color.theme));
    }

    /**
     * Views are matched by reference against the bound fields; the profile initial and the profile
     * row both open the profile screen.
     */
    @Override
    public void onClick(View v)
    {
        if (v == imgv_menu)
        {
            getInstance().setDrawer();
        } else if (v == ll_student_list)
        {
            Utility.gotoNext(context, StudentListActivity.class);
        } else if (v == ll_class_timetable)
        {
            Utility.gotoNext(context, ClassTimetableActivity.class);
        } else if (v == ll_change_password)
        {
            Utility.gotoNext(context, ChangePasswordActivity.class);
        } else if (v == ll_logout)
        {
            setLogout();
        } else if (v == txt_profile)
        {
            Utility.gotoNext(context, MyProfileActivity.class);
        } else if (v == ll_profile)
        {
            Utility.gotoNext(context, MyProfileActivity.class);
        }
    }

    /**
     * onResume also runs right after onCreate, so on first launch the statistics request and the
     * teacher request are both pending, and whichever finishes last decides what setAllListData
     * shows.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The is_done flag from AddAttendenceActivity is reset here and in ChooseDateActivity.
        if(AddAttendenceActivity.is_done)
        {
            AddAttendenceActivity.is_done = false;
        }
        checkAppUpdate();
        getStattistics();
    }

    /**
     * Back handling is delegated to setBackPressed, which ends this activity.
     */
    @Override
    public void onBackPressed()
    {
        setBackPressed();
    }

    private void setLitionar()
    {
        imgv_menu.setOnClickListener(this);
        ll_student_list.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        ll_class_timetable.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_change_password.setOnClickListener(this);
        txt_profile.setOnClickListener(this);

        // The clicked position indexes GlobalAppConfiguration.menuDataList, and the item's title
        // is then compared with string resources to pick a target. A title that matches no branch
        // only closes the drawer.
        lstview_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String strText = GlobalAppConfiguration.menuDataList.get(position).getTitle();
                if (strText.equals(context.getResources().getString(R.string.profile_title)))
                {
                    Utility.gotoNext(context, MyProfileActivity.class);
                }
                else if (strText.equals(context.getResources().getString(R.string.student_list)))
                {
                    Utility.gotoNext(context, StudentListActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.add_attendance)))
                {
                    Utility.gotoNext(context, ChooseDateActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.AttendenceHistory)))
                {
                    Utility.gotoNext(context, AttendenceHistoryActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.add_leave)))
                {
                    Utility.gotoNext(context, AddLeaveActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.leave_history)))
                {
                    Utility.gotoNext(context, LeaveListActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.add_homework)))
                {
                    Utility.gotoNext(context, AddHomeworkActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.homework_list)))
                {
                    Utility.gotoNext(context, HomeworkSelectionActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.AddCourse)))
                {
                    Utility.gotoNext(context, AddCourseActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.ViewCourse)))
                {
                    Utility.gotoNext(context, CourseListActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.add_remarks)))
                {
                    Utility.gotoNext(context, AddRemarkActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.remarks_list)))
                {
                    Utility.gotoNext(context, TeacherRemarkActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.add_notes)))
                {
                    Utility.gotoNext(context, AddNotesActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.notes_list)))
                {
                    Utility.gotoNext(context, NoteListActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.chng_pass)))
                {
                    Utility.gotoNext(context, ChangePasswordActivity.class);
                }

                else if(strText.equals(context.getResources().getString(R.string.logout)))
                {
                    setLogout();
                }
                else if(strText.equals(context.getResources().getString(R.string.classSchedule)))
                {
                    Utility.gotoNext(context, ClassTimetableActivity.class);
                }

                // The drawer closes after every item, including logout, whose confirmation dialog
                // stays open.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });


        // The choice is saved first, because setLanguageMy reads it back from AppPrefrece to pick
        // "gu" or "en".
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                appPrefrece.setIsGujrati(isChecked);
                setLanguageMy();
            }

        });


    }

    /**
     * Asks for confirmation. On Yes with a network the device is deleted on the server; offline,
     * the retry dialog gets code 1, so its retry calls callDeleteMobileDevice again.
     */
    public void setLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        builder.setMessage(context.getResources().getString(R.string.logout_permission));
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context))
                {
                    callDeleteMobileDevice();
                } else
                {
                    errDialogTryAgain(1, true);
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Preferences are cleared and the login screen opened only after the server accepts the device
     * deletion; on failure the user stays signed in and gets a retry dialog with code 1 and the
     * server message.
     */
    private void callDeleteMobileDevice()
    {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteMobileDevice(new APIResponse()
        {
            @Override
            public void onSuccess(JSONObject resp)
            {
                appPrefrece.remove();
                Utility.gotoNext(context, LoginActivity.class);
                getInstance().finish();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String failuremsg)
            {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, Utility.getDeviceId(context));
    }

    /**
     * Toggles the drawer: an open drawer is closed and a closed one is opened.
     */
    public void setDrawer()
    {
        if (drawerLayout.isDrawerOpen(navigationView))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else
        {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * The drawer is closed if it is open, and the activity finishes either way, so one back press
     * closes the drawer and leaves the screen.
     */
    public void setBackPressed()
    {
        if (drawerLayout.isDrawerOpen(navigationView))
        {
            setDrawer();
        }
        finish();
    }

    /**
     * Offline, this shows this class's retry dialog with code 0, whose retry reruns
     * getTeacherInfo.
     */
    private void getAllApiData()
    {
        if (Utility.isNetworkAvailable(context))
        {
            getTeacherInfo();
        }
        else
        {
            errDialogTryAgain(0, true);
        }
    }

    /**
     * Shows the shared progress dialog and loops over the reply's elements. Each element replaces
     * the stored profile and the shared lists, so with several elements the last one's data
     * remains.
     */
    private void getTeacherInfo()
    {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray()
        {
            @Override
            public void onSuccessArray(JSONArray resp)
            {
                for (int i = 0; i < resp.length(); i++)
                {
                    JSONObject jsonObject;
                    try
                    {
                        jsonObject = resp.getJSONObject(i);
                        appPrefrece.setProfile(jsonObject);
                        // Each shared list is reset to one placeholder with id "0" and the prompt
                        // text plus a trailing space; with two subjects in the reply,
                        // subjectArrayList ends with three entries, index 0 being the prompt.
                        GlobalAppConfiguration.subjectArrayList.clear();
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));

                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
                        // The first character of the saved name is shown as the avatar initial in
                        // the header and the drawer.
                        txt_profile.setText(appPrefrece.getProfile().getString("name").substring(0, 1));
                        txt_profile_menu.setText(appPrefrece.getProfile().getString("name").substring(0, 1));
                        txt_stud_name_menu.setText(appPrefrece.getProfile().getString("name"));
                        JSONArray subJectJsonArray = jsonObject.getJSONArray("subject");
                        JSONObject subjectJsonObject = null;
                        for (int subjectCounter = 0; subjectCounter < subJectJsonArray.length(); subjectCounter++)
                        {
                            subjectJsonObject = subJectJsonArray.getJSONObject(subjectCounter);
                            // The subject name is passed as both the second and third constructor
                            // arguments, with the server id as the first.
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + subjectJsonObject.getString("id"), subjectJsonObject.getString("subject") + "", "" + subjectJsonObject.getString("subject")));
                        }

                        JSONArray classJsonArray = jsonObject.getJSONArray("class");

                        for (int classCounter = 0; classCounter < classJsonArray.length(); classCounter++)
                        {
                            JSONObject classJsonObject = classJsonArray.getJSONObject(classCounter);
                            // Class entries mirror the subject pattern, with the class name as
                            // both second and third arguments.
                            GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + classJsonObject.getString("id"),
                                    "" + classJsonObject.getString("class"),
                                    "" + classJsonObject.getString("class")));
                        }
                    }
                    catch (Exception e)
                    {
                        // malformed profile data is skipped; the student list is still loaded
                    }
                    // Runs once per reply element even if parsing above failed, so the student
                    // list is always requested when the reply is non-empty.
                    try
                    {
                        getStudentList();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                // Menus are rebuilt after the loop whatever parsing managed to store. With an
                // empty reply no student request was sent, so the progress dialog is dismissed
                // here; otherwise the student callbacks dismiss it.
                setAllListData();
                if (resp.length() == 0)
                    Utility.dismissProgressDialog(pd);

            }

            // When the teacher request fails, the dialog is dismissed and the student list is
            // still requested, so that request runs without a progress dialog.
            @Override
            public void onFailureArray(String error)
            {
                Utility.dismissProgressDialog(pd);
                getStudentList();
            }
        }, appPrefrece.getUserId());
    }

    /**
     * Fills GlobalAppConfiguration.studentArrayList from the server for the stored user id and
     * closes the dialog opened by getTeacherInfo.
     */
    private void getStudentList()
    {
        try
        {
            apiServer.getStudentList(new APIResponseArray()
            {
                @Override
                public void onSuccessArray(JSONArray resp)
                {
                    try
                    {
                        // Rebuilt from the placeholder on each reply, so a second request (one per
                        // teacher element, or after a failed teacher detail) adds no duplicates.
                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
                        for (int i = 0; i < resp.length(); i++)
                        {
                            JSONObject jsonObject = resp.getJSONObject(i);
                            // Arguments are roll number, display label, student id, name, father
                            // name and surname; the label joins name and surname with a space, so
                            // name "X" and surname "Y" give "X Y".
                            GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList(
                                            ""+jsonObject.getString("roll_number"),
                                            jsonObject.getString("name") + " " + jsonObject.getString("surname"),
                                            "" + jsonObject.getString("studentId"),
                                            "" + jsonObject.getString("name"),
                                            "" + jsonObject.getString("father_name"),
                                            "" + jsonObject.getString("surname")
                                    )
                            );
                        }
                        Utility.dismissProgressDialog(pd);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                        // The rows parsed so far are dropped, so no screen takes them for the class.
                        GlobalAppConfiguration.studentArrayList.clear();
                    }
                }

                @Override
                public void onFailureArray(String error)
                {
                    Utility.dismissProgressDialog(pd);
                    // The retry dialog gets code 0, so its retry reruns the whole teacher request
                    // rather than just the student list.
                    errDialogTryAgain(0, false);
                }
            }, appPrefrece.getUserId());
        }
        catch (Exception e)
        {
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * Sends user id, app version code, device name, OS version and device id as strings and
     * ignores the reply. Prefixing with "" turns a null value into the text "null".
     */
    private void getDeviceInfo()
    {
        try
        {
            apiServer.addDeviceInfo(new APIResponse()
            {
                @Override
                public void onSuccess(JSONObject resp)
                {
                }

                @Override
                public void onFailure(String failuremsg)
                {
                }
            }, "" + appPrefrece.getUserId(), "" + Utility.getVersionCode(context), "" + Utility.getDeviceName(), "" + Utility.getOsVersion(), "" + Utility.getDeviceId(context));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests counts for the stored class and user; the reply is used only when its "type" is
     * "success", and a failure is ignored, leaving the previous values.
     */
    private void getStattistics()
    {
        try
        {
            apiServer.getStatastics(new APIResponse()
            {
                @Override
                public void onSuccess(JSONObject resp)
                {
                    try
                    {
                        String status = resp.getString("type");
                        if (status.equals("success"))
                        {
                            JSONObject dataObject = resp.getJSONObject("data");
                            // Counts above 1 take the plural label, and 0 or 1 take the singular,
                            // so "3" gives the plural word and "1" or "0" the singular; a
                            // non-numeric count throws, is caught below, and leaves the remaining
                            // fields unchanged.
                            if(Integer.parseInt(dataObject.getString("total_homeworks")) > 1)
                            {
                                total_homeworks = context.getString(R.string.Total) + " " + dataObject.getString("total_homeworks") + " " + context.getString(R.string.Homeworks);
                            }
                            else
                            {
                                total_homeworks = context.getString(R.string.Total) + " " + dataObject.getString("total_homeworks") + " " + context.getString(R.string.homework_title);
                            }

                            if(Integer.parseInt(dataObject.getString("total_notes")) > 1)
                            {
                                total_notes = context.getString(R.string.Total) + " " + dataObject.getString("total_notes") + " " + context.getString(R.string.Notes);
                            }
                            else
                            {
                                total_notes = context.getString(R.string.Total) + " " + dataObject.getString("total_notes") + " " + context.getString(R.string.Note);
                            }

                            if(Integer.parseInt(dataObject.getString("total_remarks")) > 1)
                            {
                                total_remarks = context.getString(R.string.Total) + " " + dataObject.getString("total_remarks") + " " + context.getString(R.string.Remarks);
                            }
                            else
                            {
                                total_remarks = context.getString(R.string.Total) + " " + dataObject.getString("total_remarks") + " " + context.getString(R.string.Remark);
                            }

                            today_note = dataObject.getString("today_note");
                            today_remark = dataObject.getString("today_remark");
                            // The flag goes to the attendance row only, which exists only for
                            // class teachers.
                            today_attendance = dataObject.getBoolean("today_attendance");
                            today_homework = dataObject.getString("today_homework");
                            // The dashboard entries are built from these fields, so they are
                            // built again.
                            setAllListData();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(String failuremsg)
                {

                }

            }, ""+appPrefrece.getClassId(), ""+appPrefrece.getUserId());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each resume, so an outdated install sees the dialog every time the screen returns.
     * The server's "teacher_android" value has its dots removed before parsing, so "2.1.0" becomes
     * 210 and is compared with Utility.getVersionNameInteger.
     */
    private void checkAppUpdate()
    {
        try
        {
            apiServer.checkAppUpdate(new APIResponse()
            {
                @Override
                public void onSuccess(JSONObject resp)
                {
                    try
                    {

                        if (Utility.getVersionNameInteger(context) < Integer.parseInt(resp.getString("teacher_android").replace(".", "")))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.alert));
                            // The dialog cannot be dismissed by tapping outside; its only button
                            // calls Utility.rateApp and then closes it.
                            builder.setCancelable(false);
                            builder.setMessage(resp.getString("message"));
                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    Utility.rateApp(context);
                                    dialog.cancel();

                                }
                            });

                            builder.show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(String failuremsg)
                {

                }

            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * resValueForCall picks what the retry button repeats: 0 reruns getTeacherInfo and any other
     * value reruns callDeleteMobileDevice. isNetwork chooses between the network message and the
     * server-error message; OK just closes the dialog.
     */
    public void errDialogTryAgain(final int resValueForCall, final boolean isNetwork)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork)
            builder.setMessage(context.getResources().getString(R.string.network));
        else
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();

            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();

                if (Utility.isNetworkAvailable(context))
                {
                    if (resValueForCall == 0)
                    {
                        getTeacherInfo();
                    }

                    else
                    {
                        callDeleteMobileDevice();
                    }
                }
                else
                {
                    // If there is still no network, the dialog is shown again with the network
                    // message and the same code, so the user can keep retrying until it succeeds
                    // or they press OK.
                    errDialogTryAgain(resValueForCall, true);
                }
            }

        });

        builder.show();
    }

    /**
     * Header text is the standard, then " - division" if the division is non-empty, then "
     * [stream]" if the stream is non-empty; standard "10", division "A" and stream "S" give "10 -
     * A [S]".
     */
    public void setAllListData()
    {
        try
        {
            txt_teacher_name.setText(appPrefrece.getProfile().getString("name"));
            txt_class.setText(appPrefrece.getProfile().getString("standard"));
            if(!appPrefrece.getProfile().getString("division").equals(""))
            txt_class.setText(txt_class.getText().toString() + " - " + appPrefrece.getProfile().getString("division"));
            if(!appPrefrece.getProfile().getString("stream").equals(""))
            txt_class.setText(txt_class.getText().toString() + " [" + appPrefrece.getProfile().getString("stream") + "]" );
        } catch (JSONException e)
        {
            // A missing profile key stops only the header update; the menus below are still built.
            e.printStackTrace();
        }
        // Both lists are cleared before refilling because this runs after the teacher reply, after
        // each statistics reply and after a retry; without clearing, entries would pile up.
        GlobalAppConfiguration.menuDataList.clear();
        menuDashboardDataArrayList.clear();
        GlobalAppConfiguration.menuDataList.add(new MenuData(""+context.getResources().getString(R.string.profile_title), R.drawable.contacts, context.getResources().getColor(R.color.theme)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.student_list), R.drawable.menu_student_list, context.getResources().getColor(R.color.notice)));

        // Class teachers get attendance and leave entries in the drawer and on the dashboard and
        // see the student list tile; others have that tile hidden.
        if(appPrefrece.getIsClassTeacher())
        {
            ll_student_list.setVisibility(View.VISIBLE);
            GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.add_attendance), R.drawable.menu_attendance, 0));
            GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.add_leave), R.drawable.menu_leave, 0));


            menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.add_attendance), context.getResources().getString(R.string.History), "blue", R.drawable.menu_attendance, "", "", today_attendance));
            menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.add_leave), context.getResources().getString(R.string.History), "blue", R.drawable.menu_leave,"", "", false));
        }
        else
        {
            ll_student_list.setVisibility(View.GONE);
        }
        // The remaining entries are always added, so the drawer holds 9 entries, or 11 for a class
        // teacher, in the order the click handler's position lookup reads them.
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.add_homework), R.drawable.menu_homework, context.getResources().getColor(R.color.homework)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(""+context.getResources().getString(R.string.AddCourse), R.drawable.menu_course, context.getResources().getColor(R.color.theme)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.add_remarks), R.drawable.menu_remark, context.getResources().getColor(R.color.Remarks)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.add_notes), R.drawable.menu_notes, context.getResources().getColor(R.color.notice)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.classSchedule), R.drawable.menu_class_timetable, context.getResources().getColor(R.color.transportation)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.chng_pass), R.drawable.menu_change_password, context.getResources().getColor(R.color.red_back)));
        GlobalAppConfiguration.menuDataList.add(new MenuData(context.getResources().getString(R.string.logout), R.drawable.logout, context.getResources().getColor(R.color.Logout)));


        // Dashboard rows carry today's value and the total label from the last statistics reply,
        // giving 4 rows, or 6 for a class teacher.
        menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.add_homework), context.getResources().getString(R.string.History), "yellow", R.drawable.menu_homework, today_homework, total_homeworks, false));
        menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.AddCourse), context.getResources().getString(R.string.List), "yellow", R.drawable.menu_course,"", "", false));
        menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.add_remarks), context.getResources().getString(R.string.History), "yellow", R.drawable.menu_remark,today_remark, total_remarks, false));
        menuDashboardDataArrayList.add(new MenuDashboardData(context.getResources().getString(R.string.add_notes), context.getResources().getString(R.string.History), "yellow", R.drawable.menu_notes,today_note, total_notes, false));

        // The adapter must be notified because its list was changed in place rather than replaced.
        menuDashboardAdapter.notifyDataSetChanged();

        // The drawer adapter is recreated on each rebuild and receives only the context.
        menuSliderAdapter = new MenuAdapter(context);
        lstview_menu.setAdapter(menuSliderAdapter);

        // Recomputes the dashboard list's height from its rows after they change.
        Utility.setCommonListViewHeightBasedOnChildren(lst_dashboard_menu);

    }

    /**
     * Reads the saved preference and asks the inherited setLanguage for "gu" when set, otherwise
     * "en".
     */
    public void setLanguageMy()
    {
        if(appPrefrece.getIsGujrati())
        {
            getInstance().setLanguage("gu");
        }
        else
        {
            getInstance().setLanguage("en");
        }

    }
}
