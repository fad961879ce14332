/*
 * Lists remarks fetched from the server for the signed-in user, split into two tabs by each
 * record's type. Each time the activity returns to the foreground, onResume checks the network and
 * either reloads the remarks or shows a retry dialog. remarkApiCall empties both lists, fills them
 * from the response, then attaches a fresh pager adapter. The two tab fragments are created once,
 * keep the same list objects, and are reused by every later adapter. errDialogTryAgain is the one
 * error path for both network and server failures, and its retry button can loop back into
 * remarkApiCall.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.elriLin.R;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.fragment.TeacherRemarksFragment;
import com.elriLin.global.Utility;
import com.elriLin.model.CricularData;
import com.elriLin.model.Homework;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRemarkActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    FrameLayout fl_header;
    ImageView imgv_back, imgv_add;
    TextView txt_title;
    SmartTabLayout tab_pager;
    ViewPager view_pager;
    MyFragmentPagerAdapter myFragmentPagerAdapter;
    ProgressDialog pd;
    Homework homework;
    /**
     * Created lazily by the adapter's getItem and kept across reloads, so later adapters hand back
     * these same instances.
     */
    TeacherRemarksFragment remarksFragmentCompe;
    TeacherRemarksFragment remarksFragmentApp;
    /**
     * Cleared and refilled in place rather than replaced, so the cached fragments built from them
     * keep pointing at the current data.
     */
    ArrayList<CricularData> remarksDataAppre = new ArrayList<>();
    ArrayList<CricularData> remarksDataComple = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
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
        homework = (Homework) getIntent().getSerializableExtra("obj");
    }

    private void setView() {
        txt_title = findViewById(R.id.txt_title);
        imgv_back = findViewById(R.id.imgv_back);
        imgv_add = findViewById(R.id.imgv_add);
        fl_header = findViewById(R.id.fl_header);
        tab_pager = findViewById(R.id.tab_pager);
        view_pager = findViewById(R.id.view_pager);
    }

    private void setData() {
        // The header title is a fixed string, not taken from the Intent extra.
        txt_title.setText(context.getResources().getString(R.string.remarks_list));
    }


    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        imgv_add.setOnClickListener(this);
    }

    private void setColor() {
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
            onBackPressed();
        } else if (view == imgv_add) {
            // The plus button opens AddRemarkActivity; when this screen resumes afterwards,
            // onResume fetches the remarks again.
            Utility.gotoNext(context, AddRemarkActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, no request is made and the dialog shows its network message instead of the
        // server one.
        if (Utility.isNetworkAvailable(context)) {
            remarkApiCall();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen depends entirely on Utility.gotoBack.
        Utility.gotoBack(context);
    }

    private void remarkApiCall() {
        // Clearing before each request keeps records from piling up as duplicates across resumes
        // and retries.
        remarksDataComple.clear();
        remarksDataAppre.clear();
        // The progress dialog is dismissed on success, on a parse error and on failure.
        pd = Utility.showProgressDialog(context);
        apiServer.getRemarkTeacher(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArrayMain) {
                try {
                    for (int i = 0; i < jsonArrayMain.length(); i++) {
                        JSONObject jsonObjectData = jsonArrayMain.getJSONObject(i);
                        // The match ignores case, so "Complaints" or "COMPLAINTS" go to the
                        // complaints list; any other type value goes to the other list.
                        if (jsonObjectData.getString("type").equalsIgnoreCase("complaints")) {
                            // The photo field is passed twice, in the sixth and last arguments.
                            // getString throws when a key is absent, so one incomplete record
                            // stops parsing of the rest and a retry is offered.
                            remarksDataComple.add(new CricularData("" + jsonObjectData.getString("remark_id"), "" + jsonObjectData.getString("title"),
                                    jsonObjectData.getString("standard") + " - " + jsonObjectData.getString("division"), "" + Utility.setDateMainFormate(jsonObjectData.getString("remark_date")), "" + jsonObjectData.getString("description"),
                                    "" + jsonObjectData.getString("photo"), jsonObjectData.getString("name") + " " + jsonObjectData.getString("surname"),
                                    "" + jsonObjectData.getString("gr_number"), "" + jsonObjectData.getString("teacher_name"), "" + jsonObjectData.getString("roll_number"), "" + jsonObjectData.getString("photo")));

                        } else {
                            // Built the same way as the complaints entry: for example, a standard
                            // of "5" and a division of "B" become "5 - B", and the remark date is
                            // reformatted by Utility.setDateMainFormate.
                            remarksDataAppre.add(new CricularData("" + jsonObjectData.getString("remark_id"), "" + jsonObjectData.getString("title"),
                                    jsonObjectData.getString("standard") + " - " + jsonObjectData.getString("division"), "" + Utility.setDateMainFormate(jsonObjectData.getString("remark_date")), "" + jsonObjectData.getString("description"),
                                    "" + jsonObjectData.getString("photo"), jsonObjectData.getString("name") + " " + jsonObjectData.getString("surname"),
                                    "" + jsonObjectData.getString("gr_number"), "" + jsonObjectData.getString("teacher_name"), "" + jsonObjectData.getString("roll_number"), "" + jsonObjectData.getString("photo")));
                        }
                    }

                    // A new adapter is made on each success, but getItem returns the cached
                    // fragments rather than building fresh ones.
                    myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                    view_pager.setAdapter(myFragmentPagerAdapter);
                    // SmartTabLayout takes the tab labels from the adapter's getPageTitle.
                    tab_pager.setViewPager(view_pager);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailureArray(String strErrorMsg) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(0, false);
            }
        }, appPrefrece.getUserId());
    }

    /**
     * Shows a blocking alert with an OK button that only closes it and a Try again button;
     * isNetwork selects between the network message and the server message.
     */
    public void errDialogTryAgain(int count, boolean isNetwork) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.alert));
        if (isNetwork) {
            builder.setMessage(getResources().getString(R.string.network));
        } else {
            builder.setMessage(getResources().getString(R.string.try_again_server));
        }

        // Back presses and taps outside the dialog do not close it, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While the network stays down, each retry opens the dialog again instead of
                // calling the server.
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    remarkApiCall();
                } else {
                    // Same count; reopened offline, the dialog shows the network message.
                    errDialogTryAgain(count, true);
                }
            }
        });
        builder.show();
    }

    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Index 0 is labelled application and holds the non-complaint remarks; index 1 holds the
         * complaints. getCount follows this array's length.
         */
        String[] title = {context.getResources().getString(R.string.application), context.getResources().getString(R.string.complaints)};

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Once the fragment exists, a reload's new adapter returns this same instance,
                // which still holds remarksDataAppre.
                if (remarksFragmentApp == null) {
                    remarksFragmentApp = new TeacherRemarksFragment(remarksDataAppre, true);
                }
                return remarksFragmentApp;
            }
            // Every position other than 0 gets the complaints fragment, built with the false flag.
            if (remarksFragmentCompe == null) {
                remarksFragmentCompe = new TeacherRemarksFragment(remarksDataComple, false);
            }

            return remarksFragmentCompe;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
