/*
 * Shows a form for editing an existing course: the course record arrives as a JSON string in the
 * intent extra "data", and the form is prefilled with its title, subject and classes. The user can
 * change these, and the values are sent through APIServer.updateCourse. If the global class list
 * is still empty, the screen first loads the teacher's details and then the student list, and only
 * then fills the form. The fields subject_id, class_id and title hold the current choices between
 * callbacks. The selection flags on classList drive the class picker dialog. The retry dialog uses
 * code 1 for the loading chain and code 2 for the update request.
 */
package com.elriLin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.CustomSelectionAdapter;
import com.elriLin.adaptor.SpinnerCustomAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself through onClick, and compares the clicked view with the stored view fields
 * to decide what to do.
 */
public class CourseUpdateActivity extends BaseActivity implements View.OnClickListener{
    Context context;
    /**
     * The course record parsed from the intent. Its "id" is sent with the update, so update
     * requests rely on setAllData having parsed it first.
     */
    JSONObject jsonObject;
    ImageView imgv_back;
    Spinner spinner_student;
    SpinnerCustomAdapter spinnerCustomAdapterStudent;
    EditText edt_tilte_hw;
    TextView txt_submit,txt_title,txt_teacher,txt_class;
    ProgressDialog pd;
    AppPrefrece appPrefrece;
    /**
     * class_id is a comma-separated list of selected class ids, such as "3,7". Empty or "0" means
     * no class is chosen. subject_id is "0" while the placeholder subject is selected.
     */
    String class_id="",subject_id="",title="";
    APIServer apiServer;
    Properties properties;
    /**
     * A working copy of the global class list without its placeholder entry. The dialog toggles
     * selection flags on these copies and not on the global entries.
     */
    ArrayList<ClassStudentCommonList> classList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initialize creates appPrefrece and context, setView binds the views,
        // and only then can setData fill them. When data must first be fetched, setAllData runs
        // later from a network callback, after the listeners are already attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context=CourseUpdateActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer=new APIServer(context);
        appPrefrece=new AppPrefrece(context);
        LoadAssetProperties loadAssetProperties = new LoadAssetProperties();
        // Loads the REST settings from the "rest.properties" asset.
        properties = loadAssetProperties.loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back=(ImageView)findViewById(R.id.imgv_back);
        spinner_student=(Spinner)findViewById(R.id.spinner_student);
        edt_tilte_hw=(EditText)findViewById(R.id.edt_tilte_hw);
        txt_submit=(TextView)findViewById(R.id.txt_submit);
        txt_title=(TextView)findViewById(R.id.txt_title);
        txt_teacher=(TextView)findViewById(R.id.txt_teacher);
        txt_class=(TextView)findViewById(R.id.txt_class);
    }

    private void setData() {
        txt_title.setText(context.getString(R.string.UpdateCourse));
        txt_submit.setText(context.getString(R.string.Update));
        // An empty global class list means the teacher data has not been fetched yet in this
        // process, so it is loaded first; otherwise the cached lists are used directly.
        if(GlobalAppConfiguration.classArrayList.size()==0){
            getAllApiData();
        }else {
            setAllData();
        }
    }

    private void setAllData() {
        try {
            txt_teacher.setText(appPrefrece.getProfile().getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing first keeps a second call, for example after a retried load, from adding
        // duplicate classes.
        classList.clear();
        for (ClassStudentCommonList cls : GlobalAppConfiguration.classArrayList) {
            // Builds new objects from the id, name and other values, so selection flags set on
            // this screen stay separate from the global entries.
            classList.add(new ClassStudentCommonList(cls.getId(), cls.getName(), cls.getOther()));
        }
        if(classList.size()>0){
            // Index 0 is the placeholder "select class" entry with id "0" that getTeacherInfo adds
            // ahead of the real classes. The picker lists only real classes.
            classList.remove(0);
        }
        // The spinner uses the global subject list, placeholder included, so spinner positions
        // match indexes in subjectArrayList.
        spinnerCustomAdapterStudent =new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item,GlobalAppConfiguration.subjectArrayList,getResources());
        spinner_student.setAdapter(spinnerCustomAdapterStudent);
        try {
            // Reaches the Spinner's private popup through reflection to cap the dropdown height.
            // Any failure is caught below and the default height is kept.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            if(GlobalAppConfiguration.subjectArrayList.size()>11){
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner_student);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        try {
            jsonObject=new JSONObject(getIntent().getStringExtra("data"));
            edt_tilte_hw.setText(jsonObject.getString("title"));
            subject_id=jsonObject.getString("subjectId");
            // Selects the spinner row whose id matches the stored subject. If no row matches, the
            // spinner stays on its current position.
            for (int i = 0; i <GlobalAppConfiguration.subjectArrayList.size(); i++) {
                if (GlobalAppConfiguration.subjectArrayList.get(i).getId().equals(subject_id)){
                    spinner_student.setSelection(i);
                }
            }
            // Marks each class whose id is listed in the stored "classId" string, and builds the
            // display names and class_id in list order, afresh on each call. For example,
            // selected ids 3 and 7 give class_id "3,7".
            class_id = "";
            txt_class.setText("");
            for (int i = 0; i <classList.size(); i++) {
                // Both sides are wrapped in commas so that only whole ids match. For example, with
                // classId "13,7", class 3 checks for ",3," in ",13,7," and finds no match, while
                // class 7 finds ",7,".
                if (("," + jsonObject.getString("classId") + ",").contains("," + classList.get(i).getId() + ",")) {
                    classList.get(i).setSelect(true);
                    // Empty label text means this is the first match, so no separator is added
                    // before it.
                    if (txt_class.getText().toString().equals("")) {
                        txt_class.setText(classList.get(i).getName());
                        class_id = class_id + classList.get(i).getId();

                    } else {
                        txt_class.setText(txt_class.getText().toString() + "," + classList.get(i).getName());
                        class_id = class_id + "," + classList.get(i).getId();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLitionar() {
        txt_submit.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
        txt_teacher.setOnClickListener(this);
        txt_class.setOnClickListener(this);
        spinner_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps subject_id in step with the spinner. Choosing the placeholder row sets it
                // to "0", which checkValidation rejects.
                subject_id=GlobalAppConfiguration.subjectArrayList.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Click handling for txt_teacher is registered, but it matches none of these branches, so
        // that click does nothing.
        if(v==imgv_back){
            onBackPressed();
        }else if(v==txt_submit){
            checkValidation();
        }else if (v==txt_class){
            selectClassDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Leaves through Utility.gotoBack instead of the default back behaviour.
        Utility.gotoBack(context);
    }

    private void checkValidation() {
        String error="";
        title=edt_tilte_hw.getText().toString().trim();
        // Because the checks are chained with else-if, only the first failing check is reported,
        // in the order subject, class, title.
        if(subject_id.isEmpty() || subject_id.equals("0")){
            error+="\n"+context.getResources().getString(R.string.err_select_subject);
        }else if(class_id.isEmpty() || class_id.equals("0")){
            error+="\n"+context.getResources().getString(R.string.err_select_class);
        }else if(title.isEmpty()){
            error+="\n"+context.getResources().getString(R.string.err_title);
        }
        if(error.isEmpty()){
            if(Utility.isNetworkAvailable(context)){
                Utility.hideSoftKeyboard(edt_tilte_hw,context);
                updateCourse();
            }else {
                Utility.errDialog(context.getResources().getString(R.string.network),context);
            }
        }else {
            // Each message is prefixed with a newline, and substring(1) removes the leading one.
            // For example, "\nSelect class" is shown as "Select class".
            Utility.errDialog(error.substring(1),context);
        }
    }

    private void updateCourse() {
        pd= Utility.showProgressDialog(context);
        try {
            // Sends the subject, user id, class id list, trimmed title and the record id. The id
            // comes from the field jsonObject, not from the callback's parameter of the same name.
            apiServer.updateCourse(new APIResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The request counts as successful only when the response "type" equals
                        // "sucess", ignoring case. Any other type shows the server's message as a
                        // toast and keeps the user on the form.
                        if(jsonObject.getString("type").equalsIgnoreCase("sucess")){
                            Utility.dismissProgressDialog(pd);
                            successAndNext(jsonObject.getString("message"));
                        }else {
                            Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            Utility.dismissProgressDialog(pd);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                @Override
                public void onFailure(String failure) {
                    Utility.dismissProgressDialog(pd);
                    // Code 2 makes the "try again" button resend this same update.
                    errDialogTryAgain(2, false);

                }
            }, subject_id,appPrefrece.getUserId(),class_id,title,jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void successAndNext(String message) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The dialog cannot be dismissed without pressing OK, so the flag below is always set
        // before the screen closes.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Sets the global course-list flag before returning to the previous screen.
                GlobalAppConfiguration.isCourseListApicall=true;
                Utility.gotoBack(context);
            }
        });
        builder.show();
    }

    private void setColor() {

    }

    private void selectClassDialog() {
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_selection_dialog);
        LinearLayout ll_main=(LinearLayout) dialog.findViewById(R.id.ll_main);
        final CheckBox chbx_all=(CheckBox) dialog.findViewById(R.id.chbx_all);
        ListView lstv=(ListView) dialog.findViewById(R.id.lstv);
        final CustomSelectionAdapter adapter = new CustomSelectionAdapter(context, classList);
        lstv.setAdapter(adapter);
        // The "select all" box starts checked only if every class is already selected. This
        // includes the case of an empty list, where the loop finds no unselected class.
        boolean isAllSelect = true;
        for (int i = 0; i < classList.size(); i++) {
            if (!classList.get(i).isSelect()) {
                isAllSelect = false;
                break;
            }
        }
        chbx_all.setChecked(isAllSelect);
        TextView txt_title=(TextView) dialog.findViewById(R.id.txt_title);
        txt_title.setText(context.getResources().getString(R.string.select_class));
        TextView txt_cancel=(TextView) dialog.findViewById(R.id.txt_cancel);
        TextView txt_done=(TextView) dialog.findViewById(R.id.txt_done);
        // More than 10 classes get a fixed dialog height so the list scrolls; shorter lists are
        // sized to fit their rows.
        if(classList.size()>10){
            ll_main.getLayoutParams().height=context.getResources().getDimensionPixelOffset(R.dimen._350sdp);
        }else {
            Utility.setCommonListViewHeightBasedOnChildren(lstv);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling discards changes made in the dialog. It clears every flag and then
                // reselects classes by matching the names shown in txt_class, ignoring case. For
                // example, the label "A,B" reselects classes A and B.
                String select_item = txt_class.getText().toString();
                for (int i = 0; i < classList.size(); i++) {
                    classList.get(i).setSelect(false);
                }
                // An empty label leaves every class unselected.
                if (!select_item.equals("")) {
                    if (select_item.contains(",")) {
                        String[] select_items = select_item.split(",");
                        for (int i = 0; i < select_items.length; i++) {
                            for (int j = 0; j < classList.size(); j++) {
                                if (select_items[i].equalsIgnoreCase(classList.get(j).getName())) {
                                    classList.get(j).setSelect(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // With a single name there is no break, so every class with that name is
                        // reselected.
                        for (int j = 0; j < classList.size(); j++) {
                            if (select_item.equalsIgnoreCase(classList.get(j).getName())) {
                                classList.get(j).setSelect(true);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        //Check All Function
        chbx_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < classList.size(); i++) {
                    // Applies the box's new checked state to every class, then redraws the list.
                    classList.get(i).setSelect(chbx_all.isChecked());
                }
                adapter.notifyDataSetChanged();
            }
        });
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the tapped class, then recomputes the "select all" box so it stays
                // checked only while every class is selected.
                if (classList.get(i).isSelect()) {
                    classList.get(i).setSelect(false);
                } else {
                    classList.get(i).setSelect(true);
                }
                boolean isAllSelect = true;
                for (int j = 0; j < classList.size(); j++) {
                    if (!classList.get(j).isSelect()) {
                        isAllSelect = false;
                        break;
                    }
                }
                chbx_all.setChecked(isAllSelect);
                adapter.notifyDataSetChanged();
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String select_item = "";
                // class_id is rebuilt only here, when the user confirms. Until Done is pressed it
                // keeps its earlier value, even though the flags change as the user taps.
                class_id="";
                for (int j = 0; j < classList.size(); j++) {
                    if (classList.get(j).isSelect()) {
                        if (select_item.isEmpty()) {
                            select_item=select_item + classList.get(j).getName();
                            class_id = class_id + classList.get(j).getId();
                        } else {
                            select_item=select_item + "," + classList.get(j).getName();
                            class_id = class_id + "," + classList.get(j).getId();
                        }
                    }
                }
                // The label and class_id are built in the same list order, so the names and ids
                // line up position by position.
                txt_class.setText(select_item);
                dialog.dismiss();
            }
        });
        try {
            // Failures while showing the dialog are caught and only logged.
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getAllApiData() {
        if(Utility.isNetworkAvailable(context)){
            getTeacherInfo();
        }else{
            // Code 1 with the network message lets the user retry the whole loading chain once a
            // connection exists.
            errDialogTryAgain(1, true);
        }
    }

    private void getTeacherInfo() {
        // The progress dialog stays open through getStudentList and is closed there, or below if
        // the response array is empty.
        pd=Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element of the array overwrites the stored profile and resets the
                        // three global lists. If several elements arrive, the lists end up holding
                        // the last one's data.
                        appPrefrece.setProfile(jsonObject);
                        GlobalAppConfiguration.subjectArrayList.clear();
                        // Each list starts with a placeholder entry with id "0", placed before the
                        // fetched items. setAllData removes the class placeholder, and validation
                        // rejects subject "0".
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));
                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));
                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
                        JSONArray subject = jsonObject.getJSONArray("subject");
                        for (int j = 0; j < subject.length(); j++) {
                            JSONObject jsonObject1 = subject.getJSONObject(j);
                            // Subjects use the subject text as both name and other value.
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("subject") + "", "" + jsonObject1.getString("subject")));
                        }
                        JSONArray jsonArray1 = jsonObject.getJSONArray("class");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("class"), "" + jsonObject1.getString("class")));
                        }
                    } catch (Exception e) {

                    }
                    try {
                        // getStudentList is requested once per array element, so each reply fills
                        // the form again through setAllData.
                        getStudentList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                if (jsonArray.length() == 0) {
                    Utility.dismissProgressDialog(pd);
                }
            }
            @Override
            public void onFailureArray(String failure) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        },appPrefrece.getUserId());
    }

    private void getStudentList() {
        try {
            apiServer.getStudentList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray jsonArray) {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Students are appended after the placeholder that getTeacherInfo put
                            // at the start of the list. The roll number is passed as the first
                            // value and studentId as the third.
                            GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("" + jsonObject.getString("roll_number"), "" + jsonObject.getString("name") + " " + jsonObject.getString("surname"), "" + jsonObject.getString("studentId"), "" + jsonObject.getString("name"), "" + jsonObject.getString("father_name"), "" + jsonObject.getString("surname")));
                        }
                        // The form is filled only after both the teacher and student data have
                        // arrived, and the progress dialog is closed after it.
                        setAllData();
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                @Override
                public void onFailureArray(String failure) {
                    Utility.dismissProgressDialog(pd);
                    // Code 1 makes the retry start again from getTeacherInfo, which also resets
                    // the global lists.
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
        }
    }

    public void errDialogTryAgain(final int count, final boolean isNetwork) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.alert));
        // isNetwork picks the message: the network text for a missing connection, or the server
        // retry text after a failed request.
        if (isNetwork) {
            alertDialog.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialog.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The alert cannot be dismissed outside its buttons. OK only closes it and leaves the
        // screen as it is.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    // Codes other than 1 and 2 only close the dialog.
                    if (count == 1) {
                        getTeacherInfo();
                    } else if (count == 2) {
                        updateCourse();
                    }
                } else {
                    // If the network is still down, the dialog is shown again with the network
                    // message and the same retry code, so the user can keep retrying until a
                    // connection exists.
                    errDialogTryAgain(count, true);
                }
            }
        });
        alertDialog.show();
    }
}
