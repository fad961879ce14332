/*
 * Shows the signed-in user's weekly timetable as six swipeable tabs, Monday to Saturday. One
 * request to teachertimetable, keyed by the stored user id, stores the "timetable" object. After
 * that the pager adapter is built, tied to the tab strip, and moved to today's tab. The adapter
 * creates one ClassTimeTableFragment per day lazily, from that day's array, and keeps it in an
 * activity field. A failed or offline load offers a retry through errDialogTryAgain.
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
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.fragment.ClassTimeTableFragment;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTimetableActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    ProgressDialog pd;

    /**
     * Day-name keys ("Monday" … "Saturday") mapped to arrays; null until a response contains
     * "timetable", and read only by the adapter.
     */
    JSONObject timeTable;

    String id = "";

    // Fragment view Pager
    SmartTabLayout tab_pager;
    ViewPager view_pager;
    MyFragmentPagerAdapter myFragmentPagerAdapter;

    /**
     * One cached page per weekday, created on the first getItem for its position and then reused.
     */
    ClassTimeTableFragment mon, tue, wed, thu, fri, sat;

    // Header
    FrameLayout fl_header;
    TextView txt_title;
    ImageView imgv_back, imgv_add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies the shared header, the tab strip and the pager that setView looks
        // up.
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
        // The shared header's add button has no use on this screen.
        imgv_add.setVisibility(View.GONE);
        txt_title.setText(context.getString(R.string.timetable));

        // The id extra is stored here; the request below is keyed by the stored user id instead.
        id = getIntent().getStringExtra("id");

        if (Utility.isNetworkAvailable(context)) {
            teachertimetable();
        } else {
            errDialogTryAgain(1, true);
        }

    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
    }

    private void setColor() {
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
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

    // Get Data
    private void teachertimetable() {
        pd = Utility.showProgressDialog(context);
        apiServer.teachertimetable(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // If "timetable" is missing, timeTable stays null, the error dialog opens, and
                    // the adapter below is still built.
                    timeTable = jsonObject.getJSONObject("timetable");
                } catch (JSONException e) {
                    e.printStackTrace();
                    errDialogTryAgain(1, false);
                }

                // Each success installs a fresh adapter. The day fragments are cached in the
                // activity, though, so pages built on an earlier load are reused.
                myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                view_pager.setAdapter(myFragmentPagerAdapter);
                tab_pager.setViewPager(view_pager);
                Utility.dismissProgressDialog(pd);

                // Called after the adapter is set, so the pager already has pages to move to.
                setViewPagerSelection();
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, appPrefrece.getUserId());

    }

    private void setViewPagerSelection() {
        // DAY_OF_WEEK maps Monday to 0 through Saturday to 5. There is no Sunday tab, so Sunday
        // opens Monday; for example, Thursday selects page 3.
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.MONDAY: {
                view_pager.setCurrentItem(0);
                break;
            }
            case Calendar.TUESDAY: {
                view_pager.setCurrentItem(1);
                break;
            }
            case Calendar.WEDNESDAY: {
                view_pager.setCurrentItem(2);
                break;
            }
            case Calendar.THURSDAY: {
                view_pager.setCurrentItem(3);
                break;
            }
            case Calendar.FRIDAY: {
                view_pager.setCurrentItem(4);
                break;
            }
            case Calendar.SATURDAY: {
                view_pager.setCurrentItem(5);
                break;
            }
            case Calendar.SUNDAY: {
                view_pager.setCurrentItem(0);
                break;

            }
        }

    }

    // Fragment View pagger
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            try {

                if (position == 0) {
                    if (mon == null) {
                        mon = new ClassTimeTableFragment(timeTable.getJSONArray("Monday"));
                    }
                    return mon;
                } else if (position == 1) {
                    if (tue == null) {
                        tue = new ClassTimeTableFragment(timeTable.getJSONArray("Tuesday"));
                    }
                    return tue;
                } else if (position == 2) {
                    if (wed == null) {
                        wed = new ClassTimeTableFragment(timeTable.getJSONArray("Wednesday"));
                    }
                    return wed;
                } else if (position == 3) {
                    if (thu == null) {
                        thu = new ClassTimeTableFragment(timeTable.getJSONArray("Thursday"));
                    }
                    return thu;
                } else if (position == 4) {
                    if (fri == null) {
                        fri = new ClassTimeTableFragment(timeTable.getJSONArray("Friday"));
                    }
                    return fri;
                } else {
                    if (sat == null) {
                        sat = new ClassTimeTableFragment(timeTable.getJSONArray("Saturday"));
                    }
                    return sat;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return new ClassTimeTableFragment(new JSONArray());

        }

        /**
         * Six titles whose order must match getItem's positions; their count also sets getCount.
         * The initializer runs when the adapter is built, after context has been set.
         */
        String[] title = {context.getResources().getString(R.string.mon), context.getResources().getString(R.string.tue),
                context.getResources().getString(R.string.wed), context.getResources().getString(R.string.thu)
                , context.getResources().getString(R.string.fri), context.getResources().getString(R.string.sat)};

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions below getCount, which keeps this index within the
            // six titles.
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

    }


    // Dialog
    public void errDialogTryAgain(final int count, final boolean isNetworkErr) {
        // The dialog cannot be dismissed by tapping outside it. Try again re-checks the network
        // and either repeats teachertimetable or reopens with the network message; count is only
        // passed on to that call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetworkErr) {
            builder.setMessage(context.getResources().getString(R.string.network));
        } else {
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Utility.isNetworkAvailable(context)) {
                            teachertimetable();
                        } else {
                            errDialogTryAgain(count, true);
                        }
                    }
                });

        builder.show();
    }

}
