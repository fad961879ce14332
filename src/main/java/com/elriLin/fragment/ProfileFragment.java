/*
 * Shows the signed-in user's saved profile as groups of labelled rows in an expandable list.
 * onCreate reads the general/address flag back from the arguments and inflates the layout once. It
 * then runs initialize, setView and setData in that order. initialize loads the profile JSON and
 * builds the adapter over parentData, setView attaches that adapter, and setData adds one group in
 * address mode or two in general mode. If the stored profile cannot be read, an empty JSONObject
 * is used instead, every getString on it throws, and the catch blocks put in rows with blank
 * values.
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
import com.elriLin.global.Utility;
import com.elriLin.model.ProfileGeneralChildData;
import com.elriLin.model.ProfileGeneralParentData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    ExpandableListView expnd_lstv;

    Context context;

    AppPrefrece appPrefrece;
    APIServer apiServer;

    View view;

    ProfileGeneralAdaptor profileGeneralAdaptor;

    /**
     * Scratch row list that each data method clears and refills before passing it to a new
     * ProfileGeneralParentData.
     */
    ArrayList<ProfileGeneralChildData> childData = new ArrayList<>();
    /**
     * Group list handed to the adapter in initialize; the data methods add to this same object
     * rather than replacing it, then ask the adapter to refresh.
     */
    ArrayList<ProfileGeneralParentData> parentData = new ArrayList<>();

    /**
     * True builds the general view (personal group plus address group), false the address-only
     * view; onCreate reads it back from the arguments, so the value set by the constructor is not
     * the one relied on.
     */
    boolean is_general;

    /**
     * Read once in initialize and never null after it; an empty object when the saved profile
     * fails to parse.
     */
    JSONObject profile;

    /** The system rebuilds the fragment through this one; its data comes from the arguments. */
    public ProfileFragment() {
    }

    /** The flag picks the general or address view; it is kept in the arguments too. */
    public ProfileFragment(boolean is_general) {
        this.is_general = is_general;
        Bundle arguments = new Bundle();
        // The key has to match the one onCreate reads, since a re-created fragment gets the flag
        // only from here.
        arguments.putBoolean("is_general", is_general);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is already built in onCreate, so the same inflated view is returned each time
        // instead of inflating a new one here.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to have been set; with the no-argument constructor and no setArguments
        // call, getArguments() returns null and this line throws.
        is_general = getArguments().getBoolean("is_general");
        // Inflated with no parent so the widgets exist during onCreate, before any container is
        // known; onCreateView then only returns it.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_profile, null, false);
        setHasOptionsMenu(true);
        // Order matters: initialize creates the context, profile and adapter that setView attaches
        // and setData fills.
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

        profileGeneralAdaptor = new ProfileGeneralAdaptor(context, parentData);

        // getProfile can throw JSONException; falling back to an empty object keeps later
        // getString calls from hitting null and sends them to the blank-value branches instead.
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
     * Seven getString calls fill two groups; any missing key aborts the rest and jumps to the
     * catch block.
     */
    private void generalDataSet() {
        try {
            childData.clear();
            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.full_name),
                    profile.getString("name"), "", "", R.drawable.user_line));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.qualification),
                    profile.getString("qualification"), "", "", R.drawable.archive));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.dob),
                    profile.getString("date_of_birth"), "", "", R.drawable.calendar_empty_line));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.gender),
                    profile.getString("gender"), "", "", R.drawable.reuse));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.email),
                    profile.getString("email"), "", "", R.drawable.mail));

            // The first group has an empty title; the second gets the addressDetails string as its
            // title.
            parentData.add(new ProfileGeneralParentData("", childData));

            childData.clear();

            // The address row passes single spaces as its third and fourth texts, where the other
            // rows pass empty strings.
            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.address),
                    profile.getString("address"), " ", " ", R.drawable.placeholder));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mobile_no),
                    profile.getString("mobile"), "", "", R.drawable.phone_call));

            parentData.add(new ProfileGeneralParentData(context.getResources().getString(R.string.addressDetails), childData));

            // Only reached when all seven profile keys were present.
            profileGeneralAdaptor.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();

            // A first group added to parentData before the exception is dropped, so the blank
            // fallback group stands alone.
            parentData.clear();
            // The fallback builds only the five personal rows with empty values; no address group
            // is added in this branch.
            childData.clear();
            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.full_name),
                    "", "", "", R.drawable.user_line));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.qualification),
                    "", "", "", R.drawable.archive));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.dob),
                    "", "", "", R.drawable.calendar_empty_line));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.gender),
                    "", "", "", R.drawable.reuse));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.email),
                    "", "", "", R.drawable.mail));

            parentData.add(new ProfileGeneralParentData("", childData));

            profileGeneralAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * One group with the address and mobile rows; it is untitled when both keys read, and titled
     * with the address string in the fallback.
     */
    private void addressDataSet() {
        try {
            childData.clear();
            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.address),
                    profile.getString("address"), " ", " ", R.drawable.placeholder));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mobile_no),
                    profile.getString("mobile"), "", "", R.drawable.phone_call));

            parentData.add(new ProfileGeneralParentData("", childData));

            profileGeneralAdaptor.notifyDataSetChanged();
        } catch (JSONException e) {
            // Reached when either key is missing; both rows are rebuilt with empty values, so a
            // row added before the failure is replaced.
            childData.clear();
            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.address),
                    "", " ", " ", R.drawable.placeholder));

            childData.add(new ProfileGeneralChildData(context.getResources().getString(R.string.mobile_no),
                    "", "", "", R.drawable.phone_call));

            parentData.add(new ProfileGeneralParentData(context.getResources().getString(R.string.address), childData));

            e.printStackTrace();
        }
    }

    private void setLitionar() {
    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {
    }
}
