/*
 * Shows one student's leave record, received as a JSON string in the intent extra "data". The
 * name, surname and photo go in the header. The standard, dates, roll number, ID number and reason
 * become label and value rows for LeaveDetailAdapter. Everything comes from the extra; no request
 * is made to the server.
 */
package com.elriLin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.adaptor.LeaveDetailAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageLoader imageLoader;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    ListView lst_student;

    ImageView imgv_back;
    TextView txt_name;
    CircleImageView cimgv_profile;

    LeaveDetailAdapter leaveDetailAdapter;
    /**
     * Holds the rows in display order, and the order of the add calls decides the list order.
     */
    ArrayList<ClassStudentCommonList> jsonObjectArrayList = new ArrayList<>();
    JSONObject jsonObject;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);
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
        imageLoader = ImageLoader.getInstance();
    }

    private void setView() {
        lst_student = (ListView) findViewById(R.id.lst_student);
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        txt_name = (TextView) findViewById(R.id.txt_name);
        cimgv_profile = (CircleImageView) findViewById(R.id.cimgv_profile);
    }

    private void setData() {
        try {
            // Any missing key throws a JSONException that skips the remaining rows and the photo;
            // rows added before it are still shown.
            jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            txt_name.setText(jsonObject.getString("name")+" "+jsonObject.getString("surname"));
            // The value joins the fields, so standard 8, division A and stream Science produce "8
            // - A (Science)".
            jsonObjectArrayList.add(new ClassStudentCommonList("","STANDARD",jsonObject.getString("standard")+" - "+jsonObject.getString("division")+" ("+jsonObject.getString("stream")+")"));
            // A non-empty leaveEndDate gives a "start - end" range; an empty one gives only the
            // formatted start date.
            if (!jsonObject.getString("leaveEndDate").equals(""))
            jsonObjectArrayList.add(new ClassStudentCommonList("","DATE", Utility.setDateMainFormate(jsonObject.getString("leaveStartDate")) + " - " + Utility.setDateMainFormate(jsonObject.getString("leaveEndDate"))));
            else
                jsonObjectArrayList.add(new ClassStudentCommonList("","DATE", Utility.setDateMainFormate(jsonObject.getString("leaveStartDate"))));
            jsonObjectArrayList.add(new ClassStudentCommonList("","ROLL NO.",jsonObject.getString("roll_number")));
            jsonObjectArrayList.add(new ClassStudentCommonList("","ID NO.",jsonObject.getString("gr_number")));
            jsonObjectArrayList.add(new ClassStudentCommonList("","LEAVE REASON",jsonObject.getString("leave_reason")));
            // The photo loads last, so it is shown only if every row above parsed without error.
            imageLoader.displayImage(jsonObject.getString("photo"), cimgv_profile, Utility.getProfileImageOptions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try block, so the list appears even when parsing stops partway, possibly
        // with fewer rows.
        leaveDetailAdapter = new LeaveDetailAdapter(context,jsonObjectArrayList);
        lst_student.setAdapter(leaveDetailAdapter);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
    }

    private void setColor() {

    }
    @Override
    public void onClick(View view) {
        if (view == imgv_back){
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the key or from imgv_back, is handled only by Utility.gotoBack with
        // this activity's context.
        Utility.gotoBack(context);
    }

}
