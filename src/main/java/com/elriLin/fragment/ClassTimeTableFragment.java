/*
 * Shows a list of class timetable entries parsed from a JSON array given at construction. The
 * array's text is stored in the fragment arguments, so the entries can be rebuilt from there when
 * the no-argument constructor runs. onCreate inflates the layout itself and then runs the setup
 * steps in order: initialize builds the adapter over classTimetables, setView attaches it to the
 * list, and setData refills that same list from the arguments and notifies the adapter.
 * onCreateView only returns the view built in onCreate.
 */
package com.elriLin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elriLin.R;
import com.elriLin.adaptor.ClassTimetableAdapter;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassTimetable;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTimeTableFragment extends Fragment implements View.OnClickListener {
    View view;

    Context context;
    AppPrefrece appPrefrece;
    APIServer apiServer;

    ClassTimetableAdapter classTimetableAdapter;
    /**
     * Given to the adapter in initialize; setData clears and refills this same object rather than
     * replacing it.
     */
    ArrayList<ClassTimetable> classTimetables = new ArrayList<>();
    ListView lstv_class;

    /**
     * Replaced in setData by a fresh parse of the argument text, so it is filled even when the
     * no-argument constructor ran.
     */
    JSONArray tableArray;

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public ClassTimeTableFragment() {
    }

    /** The array is kept in the arguments as text too, and read back from there in setData. */
    public ClassTimeTableFragment(JSONArray tableArray){
        this.tableArray = tableArray;
        Bundle arguments = new Bundle();
        arguments.putString("table", tableArray.toString());
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated here with no parent so that setView and setData can reach the child views
        // before onCreateView is called.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        //inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_class_timetable, null, false);

        setHasOptionsMenu(true);

        // Order matters: setView attaches the adapter created by initialize, and setData notifies
        // that adapter.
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

        classTimetableAdapter = new ClassTimetableAdapter(context, classTimetables);
    }

    private void setView(View view) {

        lstv_class = (ListView) view.findViewById(R.id.lstv_remark);
        lstv_class.setAdapter(classTimetableAdapter);
    }

    private void setData() {
        // Cleared first so that a repeated call does not add the same entries twice.
        classTimetables.clear();
        try {
            tableArray = new JSONArray(getArguments().getString("table"));
            for (int i = 0; i < tableArray.length(); i++) {

                JSONObject jsonObject = tableArray.getJSONObject(i);

                // The "class" field is optional: if reading it throws, the entry is still added
                // with an empty string.
                String clss = "";
                try {
                    clss = jsonObject.getString("class");
                } catch (Exception e) {
                }

                // The other four fields are required. If one is missing, the JSONException leaves
                // the loop: for example, a bad third object keeps the first two entries but skips
                // notifyDataSetChanged.
                classTimetables.add(new ClassTimetable(
                        jsonObject.getString("start_time"),
                        jsonObject.getString("end_time"),
                        jsonObject.getString("subject"),
                        jsonObject.getString("teacher_name"),
                        clss
                ));
            }
            // Reached only when every object parsed, so the adapter is told once, after the whole
            // list is built.
            classTimetableAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLitionar() {

    }

    private void setColor() {

    }

    @Override
    public void onClick(View v) {

    }
}
