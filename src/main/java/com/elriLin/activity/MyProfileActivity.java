/*
 * Shows the teacher's profile in a tabbed pager, fetching it from the server only when no profile
 * is stored in preferences. setData checks the stored profile: if one is present it builds the
 * pager at once, and if it is empty it calls getTeacherInfo. getTeacherInfo saves each returned
 * object through setProfile and then builds the same pager. The pager adapter makes one
 * ProfileFragment per title. Network or server failures go through errDialogTryAgain, whose retry
 * calls getTeacherInfo again.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.fragment.ProfileFragment;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    TextView txt_title, txt_profile;
    ImageView imgv_back;
    FrameLayout fl_header;
    ProgressDialog pd;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    TabLayout tab_pager;
    MyFragmentPagerAdapter myFragmentPagerAdapter;
    ViewPager view_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = MyProfileActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(MyProfileActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // Sets a global flag to true each time this screen is created.
        GlobalAppConfiguration.is_teacher = true;
    }

    private void setView() {
        txt_title = findViewById(R.id.txt_title);
        imgv_back = findViewById(R.id.imgv_back);
        fl_header = findViewById(R.id.fl_header);
        txt_profile = findViewById(R.id.txt_profile);
        tab_pager = findViewById(R.id.tab_pager);
        view_pager = findViewById(R.id.view_pager);
    }

    private void setData() {
        try {
            // A stored profile of length zero triggers a fetch; any other length reuses the stored
            // profile without a request. The catch covers a JSONException raised while reading the
            // stored profile.
            if (appPrefrece.getProfile().length() == 0) {
                if (Utility.isNetworkAvailable(context)) {
                    getTeacherInfo();
                } else {
                    // With no network and no stored profile, the pager is never set up here; only
                    // the dialog's retry can fetch the profile later.
                    errDialogTryAgain(0, true);
                }
            } else {
                myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                view_pager.setAdapter(myFragmentPagerAdapter);
                tab_pager.setupWithViewPager(view_pager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTeacherInfo() {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                try {
                    // Each array element is read as an object and passed to setProfile in order;
                    // an element that throws is skipped without a message, and the loop continues.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            appPrefrece.setProfile(jsonObject);
                        } catch (Exception e) {

                        }
                    }
                    // The pager is built after the loop whether or not any element was saved.
                    myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                    view_pager.setAdapter(myFragmentPagerAdapter);
                    tab_pager.setupWithViewPager(view_pager);
                    Utility.dismissProgressDialog(pd);
                } catch (Exception e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureArray(String failureString) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(0, false);
            }
        }, appPrefrece.getUserId());
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(MyProfileActivity.this);
    }

    private void setColor() {
        // Tints the back icon with the white_image color resource.
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * The array holds one title, so getCount returns 1 and the pager has a single tab labelled
         * with the general string; the length of this array sets the tab count.
         */
        String title[] = {context.getResources().getString(R.string.general)};

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets ProfileFragment(true); any other position, which would need a longer
            // title array, gets ProfileFragment(false).
            if (position == 0) {
                return new ProfileFragment(true);
            } else {
                return new ProfileFragment(false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title array is indexed directly, so a position outside it would throw; getCount
            // keeps the pager's positions within the array.
            return title[position];

        }

        @Override
        public int getCount() {
            return title.length;
        }
    }

    public void errDialogTryAgain(final int msg, final boolean isNetwork) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        // set dialog message
        if (isNetwork) {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The dialog is not cancelable, so only its OK and try-again buttons close it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The retry refetches only when the network is up; otherwise the dialog reappears
                // with the network message.
                if (Utility.isNetworkAvailable(context)) {
                    getTeacherInfo();
                } else {
                    errDialogTryAgain(msg, true);
                }
            }
        });
        alertDialogBuilder.show();
    }
}
