/*
 * Runs the home screen: a grid of menu entries, a language switch, a menu icon that opens the
 * drawer, and a logout flow. onCreate inflates the layout and then runs initialize, setView,
 * setData, setLitionar and setColor in that order. setData sets the switch from the stored
 * preference before setLitionar attaches its listener, so this first setChecked does not trigger a
 * language change. A grid tap is mapped to an entry in GlobalAppConfiguration.menuDataList, and
 * that entry's title chooses which activity to open. Logout goes from a confirmation dialog,
 * through a network check, to deleteMobileDevice. On success the stored preferences are cleared
 * and the login screen opens; on failure a retry dialog appears.
 */
package com.elriLin.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elriLin.R;
import com.elriLin.activity.AddCourseActivity;
import com.elriLin.activity.AddHomeworkActivity;
import com.elriLin.activity.AddLeaveActivity;
import com.elriLin.activity.AddNotesActivity;
import com.elriLin.activity.AddRemarkActivity;
import com.elriLin.activity.AttendenceHistoryActivity;
import com.elriLin.activity.ChangePasswordActivity;
import com.elriLin.activity.ChooseDateActivity;
import com.elriLin.activity.ClassTimetableActivity;
import com.elriLin.activity.CourseListActivity;
import com.elriLin.activity.HomeworkSelectionActivity;
import com.elriLin.activity.LeaveListActivity;
import com.elriLin.activity.LoginActivity;
import com.elriLin.activity.MainActivity;
import com.elriLin.activity.MyProfileActivity;
import com.elriLin.activity.NoteListActivity;
import com.elriLin.activity.StudentListActivity;
import com.elriLin.activity.TeacherRemarkActivity;
import com.elriLin.adaptor.MainAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    View view;
    ImageView imgv_menu;
    SwitchCompat switch_compat;
    ImageView imgv_grdv_back;
    TextView txt_title;
    GridView grdv_main;

    Context context;

    APIServer apiServer;
    AppPrefrece appPrefrece;

    MainAdapter mainAdapter;

    /**
     * Created in callDeleteMobileDevice and dismissed in both of its callbacks.
     */
    ProgressDialog pd;

    /**
     * Shared singleton, configured in initialize and used in setData to load the grid background.
     */
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        //inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, null, false);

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

        imageLoader = ImageLoader.getInstance();
        // Configured with library defaults before setData calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The same drawable is shown for an empty URI, while loading and on failure, so the
        // background never appears blank. RGB_565 uses 2 bytes per pixel and no alpha, half of
        // ARGB_8888.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.page_bag)
                .showImageOnLoading(R.drawable.page_bag)
                .showImageOnFail(R.drawable.page_bag)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mainAdapter = new MainAdapter(context);
    }

    private void setView(View view) {

        imgv_menu = (ImageView) view.findViewById(R.id.imgv_menu);

        imgv_grdv_back = (ImageView) view.findViewById(R.id.imgv_grdv_back);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        grdv_main = (GridView) view.findViewById(R.id.grdv_main);

        switch_compat = (SwitchCompat) view.findViewById(R.id.switch_compat);
    }

    private void setData() {

        // Loads the grid background through the image loader by its resource id in the URI.
        imageLoader.displayImage("drawable://" + R.drawable.page_bag, imgv_grdv_back, displayImageOptions);

        grdv_main.setAdapter(mainAdapter);

        // Mirrors the stored language flag. No listener is attached yet, so this does not call
        // setLanguageMy.
        if (appPrefrece.getIsGujrati()) {
            switch_compat.setChecked(true);

        } else {
            switch_compat.setChecked(false);
        }
    }

    private void setLitionar() {
        imgv_menu.setOnClickListener(this);

        grdv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String title_positon = "";

                // Class teachers see the menu list as it is, so the position indexes it directly.
                if (appPrefrece.getIsClassTeacher()) {
                    title_positon = GlobalAppConfiguration.menuDataList.get(position).getTitle();
                } else {
                    // For everyone else, position 0 maps to entry 0 and any other position p maps
                    // to p + 4. For example, position 1 maps to entry 5 and position 3 to entry 7,
                    // so entries 1 to 4 are skipped.
                    if (position == 0) {
                        title_positon = GlobalAppConfiguration.menuDataList.get(position).getTitle();
                    } else {
                        title_positon = GlobalAppConfiguration.menuDataList.get(position + 4).getTitle();
                    }
                }

                // The branch is chosen by comparing the entry's title with string resources from
                // the current context, not by position. A title that matches none of them does
                // nothing.
                if (title_positon.equals(context.getResources().getString(R.string.profile_title))) { //Profile

                    Utility.gotoNext(context, MyProfileActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.student_list))) {
                    Utility.gotoNext(context, StudentListActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.add_attendance))) {
                    Utility.gotoNext(context, ChooseDateActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.AttendenceHistory))) {
                    Utility.gotoNext(context, AttendenceHistoryActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.add_leave))) {
                    Utility.gotoNext(context, AddLeaveActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.leave_history))) {
                    Utility.gotoNext(context, LeaveListActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.add_homework))) {
                    Utility.gotoNext(context, AddHomeworkActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.homework_list))) {
                    Utility.gotoNext(context, HomeworkSelectionActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.AddCourse))) {
                    Utility.gotoNext(context, AddCourseActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.ViewCourse))) {
                    Utility.gotoNext(context, CourseListActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.add_remarks))) { //Remark
                    Utility.gotoNext(context, AddRemarkActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.classSchedule))) {
                    Utility.gotoNext(context, ClassTimetableActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.remarks_list))) { //Remark
                    Utility.gotoNext(context, TeacherRemarkActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.add_notes))) {
                    Utility.gotoNext(context, AddNotesActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.notes_list))) {

                    Utility.gotoNext(context, NoteListActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.chng_pass))) {

                    Utility.gotoNext(context, ChangePasswordActivity.class);

                } else if (title_positon.equals(context.getResources().getString(R.string.logout))) {
                    // Logout only asks for confirmation here; the device call happens in the
                    // dialog's positive button.
                    setLogut();
                }
            }
        });

        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new flag is saved first because setLanguageMy reads it back from the
                // preferences.
                appPrefrece.setIsGujrati(isChecked);
                setLanguageMy();
            }
        });
    }

    /**
     * Shows a yes/no dialog. "No" only closes it. "Yes" calls the logout API when the network is
     * available; otherwise it shows the retry dialog with the network message.
     */
    public void setLogut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.alert));

        builder.setMessage(context.getResources().getString(R.string.logout_permission));

        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {

                if (Utility.isNetworkAvailable(context)) {
                    // call Logout API
                    callDeleteMobileDevice();

                } else {
                    // check internet and try again
                    errDialogTryAgain(1, true);
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void callDeleteMobileDevice() {

        // The progress dialog stays up until one of the two callbacks dismisses it.
        pd = Utility.showProgressDialog(context);

        apiServer.deleteMobileDevice(new APIResponse() {

            @Override
            public void onSuccess(JSONObject response) {

                // Stored preferences are cleared before the login screen opens. Finishing
                // MainActivity through its static instance takes it off the back stack, so Back
                // cannot return to the logged-in screens.
                appPrefrece.remove();

                Utility.gotoNext(context, LoginActivity.class);
                MainActivity.getInstance().finish();

                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String response) {

                // Dismissed before the retry dialog opens, so the two do not overlap. isNetwork
                // false selects the server message.
                Utility.dismissProgressDialog(pd);
                // offer to try again
                errDialogTryAgain(1, false);
            }
        }, Utility.getDeviceId(context));
    }

    private void setColor() {
        // Tints the menu icon with the white_image colour resource.
        imgv_menu.setColorFilter(context.getResources().getColor(R.color.white_image));
    }

    @Override
    public void onClick(View v) {

        if (v == imgv_menu) {
            // The drawer belongs to MainActivity and is reached through its static instance.
            MainActivity.getInstance().setDrawer();
        }
    }

    public void setLanguageMy() {
        // Chooses "gu" or "en" from the stored flag and passes it to MainActivity.
        if (appPrefrece.getIsGujrati()) {
            MainActivity.getInstance().setLanguage("gu");

        } else {
            MainActivity.getInstance().setLanguage("en");
        }
    }

    /**
     * isNetwork chooses between the network message and the server message. The dialog cannot be
     * cancelled, so the user must press OK or Try again. OK only closes it; Try again checks the
     * network again before repeating the logout call.
     */
    public void errDialogTryAgain(final int count, final boolean isNetwork) {

        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setTitle(context.getResources().getString(R.string.alert));

        if (isNetwork)
            adb.setMessage(context.getResources().getString(R.string.network));
        else
            adb.setMessage(context.getResources().getString(R.string.try_again_server));

        adb.setCancelable(false);
        adb.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        // on click Try again for the logout call
        adb.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();

                if (Utility.isNetworkAvailable(context)) {

                    // call Logout API
                    callDeleteMobileDevice();

                } else { // check internet and try again
                    // Still offline, so the dialog is shown again with the network message; this
                    // can repeat until the network returns or the user presses OK.
                    errDialogTryAgain(count, true);
                }
            }
        });

        adb.show();
    }
}
