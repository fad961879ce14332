/*
 * Shows one student's profile, taken from the record passed in the launching Intent: a header with
 * the full name and photo, and a two-tab pager whose pages are both built from that same record.
 * onCreate runs its setup steps in a fixed order, because initialize sets the context the later
 * steps use and setView looks up the views that setData, the listener step and the colour step
 * then fill in. After setup it asks Utility to request permissions, and onRequestPermissionsResult
 * repeats that request while grants keep arriving. The on-screen back arrow and the system back
 * key both leave through onBackPressed.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.fragment.StudentProfileFragment;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.StudentListData;
import com.elriLin.sharedPrefrence.AppPrefrece;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    FrameLayout fl_header;
    ImageView imgv_back;
    CircleImageView cimgv_profile;
    TextView txt_title;
    TabLayout tab_pager;
    ViewPager view_pager;
    MyFragmentPagerAdapter myFragmentPagerAdapter;
    ProgressDialog pd;
    JSONObject profile;
    /**
     * Read from the Intent in setData and then read by the adapter for every page, so it must be
     * set before the adapter is attached.
     */
    StudentListData studentListData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        // initialize must run first, since every later step reads the context field it assigns.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
        Utility.checkAndRequestPermissions(context);
    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView() {
        txt_title = findViewById(R.id.txt_title);
        imgv_back = findViewById(R.id.imgv_back);
        fl_header = findViewById(R.id.fl_header);
        cimgv_profile = findViewById(R.id.cimgv_profile);
        tab_pager = findViewById(R.id.tab_pager);
        view_pager = findViewById(R.id.view_pager);
    }

    private void setData() {
        // Without a "studentData" extra the cast yields null and the getName call below throws.
        studentListData = (StudentListData) getIntent().getSerializableExtra("studentData");
        // Name and surname are joined with a single space.
        txt_title.setText(studentListData.getName() + " " + studentListData.getSurname());
        ImageLoader.getInstance().displayImage(studentListData.getPhoto(), cimgv_profile, Utility.getProfileImageOptions());

        // The adapter is created only after studentListData is set, because getItem reads that
        // field whenever the pager asks for a page.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(myFragmentPagerAdapter);
        // The tab labels come from the adapter's getPageTitle, so the tabs follow the title array.
        tab_pager.setupWithViewPager(view_pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GlobalAppConfiguration.REQUEST_PERMISSION_CAM_STORAGE:
                // Re-check the remaining permissions once one has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.checkAndRequestPermissions(context);
                }
                break;
            default:
                // Other request codes fall through to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getUserProfile() {
        pd = Utility.showProgressDialog(context);
        apiServer.getProfile(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArrayMain) {
                try {
                    profile = jsonArrayMain.getJSONObject(0);
                    ImageLoader.getInstance().displayImage(profile.getString("photo"), cimgv_profile, Utility.getProfileImageOptions());
                    myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                    view_pager.setAdapter(myFragmentPagerAdapter);
                    tab_pager.setupWithViewPager(view_pager);
                    Utility.dismissProgressDialog(pd);
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureArray(String strErrorMsg) {
                Utility.dismissProgressDialog(pd);
            }
        }, "");
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
    }

    private void setColor() {
        imgv_back.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View view) {
        // Compared by reference; the back image is the only view registered with this listener.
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
        // The base behaviour runs first, then Utility.gotoBack.
        super.onBackPressed();
        Utility.gotoBack(context);
    }

    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * This array sets both the tab labels and, through getCount, the number of pages; adding a
         * tab needs an entry here and matching handling in getItem.
         */
        String[] title = {context.getResources().getString(R.string.general), context.getResources().getString(R.string.address)};

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Position 0 passes true and every other position passes false; both pages get the
                // same student record.
                return new StudentProfileFragment(studentListData, true);
            }
            return new StudentProfileFragment(studentListData, false);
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
