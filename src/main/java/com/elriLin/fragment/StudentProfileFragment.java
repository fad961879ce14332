/*
 * Shows one student's details, passed in as a serializable StudentListData, as groups of labelled
 * rows in an expandable list. onCreate reads the student and the general/address flag back from
 * the arguments and inflates the layout. It then runs initialize, setView, setData and setLitionar
 * in that order, so the adapter exists before it is attached and the list is bound before its
 * child-click listener is set. General mode builds a student group and a parent-details group, and
 * address mode builds one group with the address and mobile rows. Both constructors set the shared
 * GlobalAppConfiguration.is_teacher flag to false as a side effect.
 */
package com.elriLin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elriLin.R;
import com.elriLin.adaptor.ProfileGeneralAdaptor;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ProfileGeneralChildData;
import com.elriLin.model.ProfileGeneralParentData;
import com.elriLin.model.StudentListData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileFragment extends Fragment implements View.OnClickListener {

    ExpandableListView expnd_lstv;

    Context context;

    AppPrefrece appPrefrece;
    APIServer apiServer;

    View view;

    ProfileGeneralAdaptor profileGeneralAdaptor;

    ArrayList<ProfileGeneralChildData> childData = new ArrayList<>();
    ArrayList<ProfileGeneralParentData> parentData = new ArrayList<>();

    /**
     * The student whose fields fill every row; onCreate takes it from the arguments, so each
     * getter call in the data methods depends on the 'student' argument being present.
     */
    StudentListData studentListData;

    /**
     * True builds the student and parent groups, false the address group; also restored from the
     * arguments in onCreate.
     */
    boolean is_general;

    JSONObject profile;

    public StudentProfileFragment(StudentListData studentListData, boolean is_general) {
        this.is_general = is_general;
        this.studentListData = studentListData;
        // The global flag is cleared whenever this fragment is constructed, whichever constructor
        // is used, including a system re-creation.
        GlobalAppConfiguration.is_teacher = false;
        Bundle arguments = new Bundle();
        // StudentListData must be Serializable to go into the Bundle; the keys match those read in
        // onCreate.
        arguments.putSerializable("student", studentListData);
        arguments.putBoolean("is_general", is_general);
        setArguments(arguments);
    }

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public StudentProfileFragment() {
        // Kept here as well so a fragment rebuilt by the system clears the flag the same way.
        GlobalAppConfiguration.is_teacher = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate rather than inflating in this callback.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing 'student' argument gives null here, and the first getter call in
        // generalDataSet or addressDataSet would then throw.
        studentListData = (StudentListData) getArguments().getSerializable("student");
        is_general = getArguments().getBoolean("is_general");
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_student_profile, null, false);
        setHasOptionsMenu(true);
        // initialize must come first because setView attaches the adapter it creates, and
        // setLitionar needs expnd_lstv from setView.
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

        // The adapter wraps parentData itself, so groups added later show after
        // notifyDataSetChanged.
        profileGeneralAdaptor = new ProfileGeneralAdaptor(context, parentData);

        try {
            profile = appPrefrece.getProfile();
        } catch (JSONException e) {
            profile = new JSONObject();
        }

    }

    //Bind All Views From XML Here
    private void setView(View view) {
        expnd_lstv = (ExpandableListView) view.findViewById(R.id.expnd_lstv);
        expnd_lstv.setAdapter(profileGeneralAdaptor);
    }

    //Binding All Datas To All Views Here
    private void setData() {
        if (is_general) {
            //Set General Detailes For The Recive Data
            generalDataSet();
        } else {
            //Set Address Details For The Recive Data
            addressDataSet();
        }
    }

    /**
     * Builds an untitled student group of six rows, then a second group titled with parent_details
     * holding father, mother, mobile and email.
     */
    private void generalDataSet() {
        childData.clear();
        // The only row that uses all four texts: register-number label and value, then roll-number
        // label and value.
        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.gnrl_reg_nmbr),
                studentListData.getGr_number(), context.getResources().getString(R.string.roll_no), studentListData.getRoll_number(), R.drawable.film));

        // The full name joins surname, name and father's name with single spaces; a null part
        // appears as the text null, for example "null Asha Ravi".
        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.full_name),
                studentListData.getSurname() + " " + studentListData.getName() + " " + studentListData.getFather_name()
                , "", "", R.drawable.user_line));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.CLASS),
                studentListData.getStandard(), "", "", R.drawable.open_book_line));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.division),
                studentListData.getDivision(), "", "", R.drawable.archive));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.dob),
                studentListData.getDate_of_birth(), "", "", R.drawable.calendar_empty_line));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.gender),
                studentListData.getGender(), "", "", R.drawable.reuse));

        parentData.add(new ProfileGeneralParentData("", childData));

        childData.clear();

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.father_name),
                studentListData.getFather_name(), "", "", R.drawable.user_fill));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mother_name),
                studentListData.getMother_name(), "", "", R.drawable.woman));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mobile_no),
                studentListData.getMobile(), "", "", R.drawable.phone_call));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.email),
                studentListData.getEmail(), "", "", R.drawable.mail));

        // Mobile and email appear under the parent group, while addressDataSet shows the same
        // mobile under the address group.
        parentData.add(new ProfileGeneralParentData(context.getResources().getString(R.string.parent_details), childData));

        profileGeneralAdaptor.notifyDataSetChanged();
    }

    /**
     * One untitled group with the address row, whose extra texts are single spaces, and the mobile
     * row.
     */
    private void addressDataSet() {
        childData.clear();
        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.address),
                studentListData.getAddress(), " ", " ", R.drawable.placeholder));

        childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mobile_no),
                studentListData.getMobile(), "", "", R.drawable.phone_call));

        parentData.add(new ProfileGeneralParentData("", childData));

        profileGeneralAdaptor.notifyDataSetChanged();
    }

    private void setLitionar() {
        // Returning false reports the child click as not handled, so the list falls back to its
        // own default handling.
        expnd_lstv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expnd_lstv, View view, int group_poss, int child_poss, long id) {
                return false;
            }
        });
    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {
    }
}
