/*
 * Lists teacher remarks handed in by the caller and opens a detail screen for the one tapped.
 * onCreate takes the remark list and the is_apprivation flag back from the arguments and inflates
 * the layout. It then builds a TeacherRemarksAdapter over that list and flag, attaches it in
 * setView, and in setData shows either the list or the empty-state text. A tap starts
 * RemarksDetailActivity with the same flag and the tapped CricularData, using a slide-in
 * animation.
 */
package com.elriLin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.activity.RemarksDetailActivity;
import com.elriLin.adaptor.TeacherRemarksAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.CricularData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

public class TeacherRemarksFragment extends Fragment implements View.OnClickListener {

    ListView lstv_remark;
    TextView txt_no_hw;

    Context context;

    AppPrefrece appPrefrece;
    APIServer apiServer;

    View view;

    TeacherRemarksAdapter teacherRemarksAdapter;

    /**
     * Replaced in onCreate by the list read from the arguments; the adapter, the empty check and
     * the click handler all read this field.
     */
    ArrayList<CricularData> remarksData = new ArrayList<>();

    /**
     * Passed to the adapter and on to the detail activity; inside this fragment both of its
     * branches only refresh the adapter.
     */
    boolean is_apprivation;

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public TeacherRemarksFragment() {
    }

    /**
     * The fragment keeps the caller's list itself, in its arguments too, so a reload of that list
     * reaches the adapter.
     */
    public TeacherRemarksFragment(ArrayList<CricularData> remarksData, boolean is_apprivation) {
        this.is_apprivation = is_apprivation;
        this.remarksData = remarksData;
        Bundle arguments = new Bundle();
        // The whole ArrayList goes in as one Serializable, so every CricularData must be
        // Serializable for the Bundle to be saved.
        arguments.putSerializable("remarks", remarksData);
        arguments.putBoolean("is_apprivation", is_apprivation);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the stored list; a missing 'remarks' argument gives null, and
        // remarksData.isEmpty() in setData would then throw.
        remarksData = (ArrayList<CricularData>) getArguments().getSerializable("remarks");
        is_apprivation = getArguments().getBoolean("is_apprivation");
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_teacher_remarks, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    //Initialization For Helpers And Adapter Here
    private void initialize() {
        context = getContext();
        Utility.crashLytics(context);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);

        // Runs after onCreate has restored remarksData, so the adapter wraps the restored list
        // rather than the initial empty one.
        teacherRemarksAdapter = new TeacherRemarksAdapter(context, remarksData, is_apprivation);
    }

    //Bind All Views From XML Here
    private void setView(View view) {
        lstv_remark = (ListView) view.findViewById(R.id.lstv_remark);
        lstv_remark.setAdapter(teacherRemarksAdapter);

        txt_no_hw = (TextView) view.findViewById(R.id.txt_no_hw);

        // For Removing Divider Of Footer
        lstv_remark.setFooterDividersEnabled(false);
        // A transparent overscroll footer hides the area drawn when the list is pulled past its
        // end.
        lstv_remark.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    //Binding All Datas To All Views Here
    private void setData() {

        // Visibility is chosen once, in onCreate; nothing here toggles it again if the list
        // changes later.
        if (remarksData.isEmpty()) {
            txt_no_hw.setVisibility(View.VISIBLE);
            lstv_remark.setVisibility(View.GONE);
        } else {
            lstv_remark.setVisibility(View.VISIBLE);
            txt_no_hw.setVisibility(View.GONE);
        }

        if (is_apprivation == true) {
            apprivationDataSet();
        } else {
            complainDataSet();
        }
    }

    private void apprivationDataSet() {
        teacherRemarksAdapter.notifyDataSetChanged();
    }

    private void complainDataSet() {
        teacherRemarksAdapter.notifyDataSetChanged();
    }

    private void setLitionar() {
        lstv_remark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(context, RemarksDetailActivity.class);
                intent.putExtra("is_apprivation", is_apprivation);
                // pos indexes remarksData directly; no header views are added to this list, so
                // list positions match list indices.
                intent.putExtra("remark", remarksData.get(pos));
                // The context from getContext is cast to Activity right after this call for the
                // transition, so the fragment must be hosted in an Activity.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {
    }
}
