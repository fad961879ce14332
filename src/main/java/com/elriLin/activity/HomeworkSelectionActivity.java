/*
 * Shows a Latest and a Previous tab of homework, plus an add icon that opens AddHomeworkActivity.
 * setData installs the pager while homeworkLatestList is still empty. Every onResume then fetches
 * the latest list for the stored user id, refills homeworkLatestList and installs a new adapter,
 * so the Latest tab is rebuilt with the new rows. A request failure opens an alert whose retry
 * checks the network before fetching again. Only the Latest tab uses fetched data; the Previous
 * fragment is created without arguments.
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
import com.elriLin.fragment.HomeworkLatestFragment;
import com.elriLin.fragment.HomeworkSelectionFragment;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSelectionActivity extends BaseActivity implements View.OnClickListener{
    FrameLayout fl_header;
    SmartTabLayout tab_pager;
    ImageView imgv_back,imgv_add;
    TextView txt_title;
    APIServer apiServer;
    ViewPager view_pager;
    AppPrefrece appPrefrece;
    MyFragmentPagerAdapter myFragmentPagerAdapter;
    ProgressDialog pd;
    /**
     * The Latest fragment receives this list itself, and homeworkSelection clears and refills it.
     */
    ArrayList<Homework> homeworkLatestList = new ArrayList<>();
    HomeworkLatestFragment homeworkLatestFragment;
    HomeworkSelectionFragment homeworkSelectionFragment;
    Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with HomeworkDetailActivity, which supplies the header, tabs, pager
        // and imgv_add found in setView.
        setContentView(R.layout.activity_homework_detail);
        initialize();
        setView();
        // At this point the Latest tab has no rows; they arrive from the fetch started in
        // onResume, which runs after onCreate.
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
    }

    private void setView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        imgv_add = (ImageView) findViewById(R.id.imgv_add);

        fl_header = (FrameLayout) findViewById(R.id.fl_header);
        tab_pager = (SmartTabLayout) findViewById(R.id.tab_pager);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void setData() {
        txt_title.setText(context.getResources().getString(R.string.homework_list));
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(myFragmentPagerAdapter);
        tab_pager.setViewPager(view_pager);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        imgv_add.setOnClickListener(this);
    }

    private void setColor() {
        // Only the back icon is tinted; imgv_add keeps its own colours.
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back){
            onBackPressed();
        }else if (view == imgv_add){
            // When the user returns from AddHomeworkActivity, onResume fetches the list again, so
            // the latest rows are reloaded.
            Utility.gotoNext(context,AddHomeworkActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the foreground, including the first launch, so the list is
        // reloaded each time.
        if (Utility.isNetworkAvailable(context)){
            homeworkSelection();
        }else {
            errDialogTryAgain(1,true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        String[] title = new String[]{context.getResources().getString(R.string.latest),context.getResources().getString(R.string.previous)};
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // A new Latest fragment is made on every getItem call, unlike the Previous tab, so
                // each new adapter shows the current list.
                homeworkLatestFragment = new HomeworkLatestFragment(homeworkLatestList);
                return homeworkLatestFragment;
            } else {
                // The Previous fragment is made once and reused across adapters.
                if (homeworkSelectionFragment == null)
                    homeworkSelectionFragment = new HomeworkSelectionFragment();
                return homeworkSelectionFragment;
            }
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

    private void homeworkSelection() {
        // The list is cleared before the request, and again in the callback, so a failed fetch
        // leaves the tab empty rather than showing stale rows, and a fetch still pending from an
        // earlier resume adds no rows twice. Its progress dialog is closed before the next shows.
        homeworkLatestList.clear();
        Utility.dismissProgressDialog(pd);
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getHomeworkLatestList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray jsonArray) {
                    try {
                        homeworkLatestList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each row maps the JSON fields in constructor order; the boolean is
                            // always false here, and class_name and homeworkgivenby are passed as
                            // strings.
                            homeworkLatestList.add(
                                    new Homework(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("subject_name"),
                                            jsonObject.getString("title"),
                                            jsonObject.getString("start"),
                                            jsonObject.getString("description"),
                                            jsonObject.getString("url"),
                                            false,
                                            ""+jsonObject.getString("class_name"),
                                            "" + jsonObject.getString("homeworkgivenby")
                                    )
                            );
                        }
                        // A new adapter is built after the loop so that getItem creates a Latest
                        // fragment over the filled list.
                        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                        view_pager.setAdapter(myFragmentPagerAdapter);
                        tab_pager.setViewPager(view_pager);
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }

                @Override
                public void onFailureArray(String response) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * Behaves like the alert in HomeworkDetailActivity, but its retry reruns homeworkSelection,
     * which clears the list before fetching.
     */
    public void errDialogTryAgain(final int count, final boolean network) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.alert));
        if (network)
            alertDialog.setMessage(context.getResources().getString(R.string.network));
        else
            alertDialog.setMessage(context.getResources().getString(R.string.try_again_server));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Without a network the alert reopens with the connection message instead of
                // sending a request that would fail.
                if (Utility.isNetworkAvailable(context)) {
                    homeworkSelection();
                } else {
                    errDialogTryAgain(count, true);
                }
            }
        });
        alertDialog.show();
    }
}
