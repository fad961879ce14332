/*
 * Shows a list of Homework items given at construction, with a "no homework" text instead when the
 * list is empty. Tapping an item opens a detail screen. The list is stored in the fragment
 * arguments as a Serializable, and onCreate reads it back into the field before initialize builds
 * the adapter. As a result, the adapter and the click handler both use the list that came from the
 * arguments. Layout inflation and setup happen in onCreate; onCreateView only returns that view.
 */
package com.elriLin.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.activity.HomeWorkCoreDetailActivity;
import com.elriLin.adaptor.HomeworkListAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

public class HomeworkLatestFragment extends Fragment implements View.OnClickListener {
    View view;

    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;
    ProgressDialog pd;

    HomeworkListAdapter homeworkListAdapter;
    /**
     * Replaced in onCreate by the list read from the arguments.
     */
    ArrayList<Homework> homework = new ArrayList<>();

    ListView lstv_remark;
    TextView txt_no_event;

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public HomeworkLatestFragment() {
    }

    /**
     * Copies the entries into this fragment's own list, so later add or remove calls on the
     * caller's list do not change it; the Homework objects themselves are shared. The copy is
     * kept in the arguments too.
     */
    public HomeworkLatestFragment(ArrayList<Homework> homework){
        this.homework.clear();
        this.homework.addAll(homework);
        Bundle arguments = new Bundle();
        arguments.putSerializable("homework", this.homework);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialize: the adapter is built over whatever list this field holds at
        // that moment. It also restores the data when the no-argument constructor ran.
        homework = (ArrayList<Homework>) getArguments().getSerializable("homework");

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        //inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_homework_latest, null, false);

        setHasOptionsMenu(true);

        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        context = getContext();
        Utility.crashLytics(context);

        apiServer = new APIServer(context);

        appPrefrece = new AppPrefrece(context);

        homeworkListAdapter = new HomeworkListAdapter(context, homework);
    }

    private void setView(View view) {

        lstv_remark = (ListView) view.findViewById(R.id.lstv_remark);
        lstv_remark.setAdapter(homeworkListAdapter);
        // The empty-state text uses the txt_no_hw id.
        txt_no_event = (TextView) view.findViewById(R.id.txt_no_hw);

        /*no footer divider or overscroll shade at the end of the list*/
        lstv_remark.setFooterDividersEnabled(false);
        lstv_remark.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setData() {

        // Exactly one of the text and the list is visible, chosen by whether the list is empty at
        // creation.
        txt_no_event.setText(context.getResources().getString(R.string.no_homework));
        if (homework.isEmpty()) {
            txt_no_event.setVisibility(View.VISIBLE);
            lstv_remark.setVisibility(View.GONE);

        } else {
            txt_no_event.setVisibility(View.GONE);
            lstv_remark.setVisibility(View.VISIBLE);
        }
    }

    private void setLitionar() {

        lstv_remark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, HomeWorkCoreDetailActivity.class);
                // The position indexes the same list the adapter was built on. The chosen Homework
                // goes to the detail activity as the "data" extra.
                intent.putExtra("data", homework.get(position));
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {

    }

    @Override
    public void onClick(View v) {

    }
}
