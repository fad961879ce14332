/*
 * Shows the entries of one homework item, which arrives as a Homework object in the intent extra
 * "obj". The item's subject becomes the screen title. A server request keyed by the profile's
 * class and the item's title returns the entries, and each one is parsed into a HomeworkDetails
 * whose start string becomes a CalendarDay. Once the list is filled, a two-tab pager is built:
 * Today shows the first entry and Previous shows the whole list. A missing connection or a failed
 * request opens an alert whose retry checks the network again before calling the server.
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
import com.elriLin.fragment.PreviousHomeworkFragment;
import com.elriLin.fragment.TodayHomeworkFragment;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;
import com.elriLin.model.HomeworkDetails;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends BaseActivity implements View.OnClickListener {
    FrameLayout fl_header;
    SmartTabLayout tab_pager;
    ImageView imgv_back;
    TextView txt_title;

    APIServer apiServer;
    ViewPager view_pager;
    AppPrefrece appPrefrece;
    /**
     * One Calendar is reused for every parsed entry, and setTime resets it before CalendarDay.from
     * reads it in each loop pass.
     */
    Calendar calendar;
    ProgressDialog pd;
    /**
     * Both fragments are cached in these fields by the adapter's getItem, so each is created at
     * most once during the activity's life.
     */
    TodayHomeworkFragment todayHomeworkFragment;
    PreviousHomeworkFragment previousHomeworkFragment;
    MyFragmentPagerAdapter myFragmentPagerAdapter;
    Homework homework;

    /**
     * Filled only in onSuccessArray and read by the adapter, so its contents decide what both tabs
     * receive.
     */
    ArrayList<HomeworkDetails> homeworkArrayList = new ArrayList<>();
    Context context;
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
        calendar = Calendar.getInstance();
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // setData and getHomeworkList both read this object, so the launching screen must supply
        // it under "obj".
        homework = (Homework) getIntent().getSerializableExtra("obj");
    }

    private void setView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        imgv_back = (ImageView) findViewById(R.id.imgv_back);

        fl_header = (FrameLayout) findViewById(R.id.fl_header);
        tab_pager = (SmartTabLayout) findViewById(R.id.tab_pager);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void setData() {
        txt_title.setText(homework.getSubject());
        // The request runs only when the network is up; otherwise the network-message alert opens
        // with count 1.
        if (Utility.isNetworkAvailable(context)){
            getHomeworkList();
        }else {
            errDialogTryAgain(1,true);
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
        // The default back handling runs first, and Utility.gotoBack is then called with this
        // activity's context.
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    private void getHomeworkList() {
        // Kept in pd so that the success, error and failure paths can each dismiss the same
        // dialog.
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getHomeworkList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray jsonArray) {
                    try {
                        // Cleared so that a retry after an earlier success does not append the
                        // same entries a second time.
                        homeworkArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // If a start string does not match Utility.inputFormate1, a
                            // ParseException ends the loop before the adapter is set, and the
                            // error alert opens instead.
                            calendar.setTime(Utility.inputFormate1.parse(jsonObject.getString("start")));
                            homeworkArrayList.add(
                                    new HomeworkDetails(
                                            "" + jsonObject.getString("title"),
                                            "" + jsonObject.getString("allday"),
                                            "" + jsonObject.getString("description"),
                                            "" + jsonObject.getString("homeworkgivenby"),
                                            CalendarDay.from(calendar),
                                            "" + jsonObject.getString("url")
                                    )
                            );
                        }
                        // The adapter is built only after the loop so that getItem can read
                        // homeworkArrayList.get(0); with an empty server array the Today tab gets
                        // no homework.
                        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                        view_pager.setAdapter(myFragmentPagerAdapter);
                        tab_pager.setViewPager(view_pager);
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                       Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                        errDialogTryAgain(1, false);
                    } catch (ParseException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                        errDialogTryAgain(1, false);
                    }
                }

                @Override
                public void onFailureArray(String response) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getProfile().getString("class"),homework.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * network chooses the message: true gives the connection text and false gives the server text.
     * count is passed unchanged into the repeat call.
     */
    public void errDialogTryAgain(final int count, final boolean network) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.alert));
        if (network)
            alertDialog.setMessage(context.getResources().getString(R.string.network));
        else
            alertDialog.setMessage(context.getResources().getString(R.string.try_again_server));
        // Because the alert cannot be cancelled, the user must press either OK or Try again to
        // close it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the alert, so the pager stays empty until a retry succeeds.
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Retrying without network reopens the dialog, with the network message, instead
                // of calling the server, since getHomeworkList would only fail again.
                if (Utility.isNetworkAvailable(context)) {
                    getHomeworkList();
                } else {
                    errDialogTryAgain(count, true);
                }
            }
        });
        alertDialog.show();
    }
    /**
     * The two pages, Today at position 0 and Previous at position 1, take their titles from string
     * resources, and getCount follows the title array.
     */
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Built each time an adapter is created, using the outer activity's context for the
         * resources.
         */
        String[] title = new String[]{context.getResources().getString(R.string.today),context.getResources().getString(R.string.previous)};
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (todayHomeworkFragment == null)
                    todayHomeworkFragment = new TodayHomeworkFragment(homeworkArrayList.isEmpty() ? null : homeworkArrayList.get(0));
                return todayHomeworkFragment;
            } else {
                if (previousHomeworkFragment == null)
                    previousHomeworkFragment = new PreviousHomeworkFragment(homeworkArrayList);
                return previousHomeworkFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is 0 or 1 here, because getCount returns the length of this array.
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
