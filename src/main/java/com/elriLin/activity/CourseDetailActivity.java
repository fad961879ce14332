/*
 * Lists a course's chapters in an expandable list with every group opened. The course arrives as a
 * JSON string in the "data" extra, which supplies the title and the id for the request. onResume
 * loads the chapters whenever nothing is loaded yet or
 * GlobalAppConfiguration.isCourseDetailApicall is set. getCourseDetail empties the list, fetches
 * by id, and fills it from the first data entry's "chapteRecord" array. The empty-list state swaps
 * the list for a text view showing either the server's message or the layout's own text.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.CourseDetailListAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    ProgressDialog pd;

    /**
     * Parsed from the "data" extra. If parsing fails it stays null, so getString("id") throws in
     * getCourseDetail, the outer catch swallows the exception, and no request is sent.
     */
    JSONObject jsonObjectMain;

    /**
     * This list is handed to CourseDetailListAdapter and changed in place, each change followed by
     * notifyDataSetChanged.
     */
    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();

    CourseDetailListAdapter courseListAdapter;

    ExpandableListView expnd_lstv;
    ImageView imgv_back;
    TextView txt_no_data, txt_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

    }

    private void initialize() {
        context = CourseDetailActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);

        // Clears any refresh flag left over from before. The first onResume still loads, because
        // the list starts empty.
        GlobalAppConfiguration.isCourseDetailApicall = false;
    }

    private void setView() {
        expnd_lstv = (ExpandableListView) findViewById(R.id.expnd_lstv);
        imgv_back = (ImageView) findViewById(R.id.imgv_back);
        txt_no_data = (TextView) findViewById(R.id.txt_no_data);
        txt_title = (TextView) findViewById(R.id.txt_title);
    }

    private void setData() {
        try {
            jsonObjectMain = new JSONObject(getIntent().getStringExtra("data"));
            txt_title.setText(jsonObjectMain.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter starts with the empty list; onResume fills it.
        courseListAdapter = new CourseDetailListAdapter(context, jsonObjectArrayList);
        expnd_lstv.setAdapter(courseListAdapter);

    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
    }

    public void getCourseDetail() {
        // Emptying first stops old chapters showing during the reload and keeps a retry from
        // adding duplicates.
        jsonObjectArrayList.clear();
        courseListAdapter.notifyDataSetChanged();

        pd = Utility.showProgressDialog(context);

        try {

            apiServer.getCourseDetail(new APIResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {

                        // Any "type" other than "success" puts the server's "message" in the
                        // no-data view, and the list stays empty.
                        if (jsonObject.getString("type").equals("success")) {

                            // Only the first element of "data" is read.
                            JSONArray jsonArrayData = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("chapteRecord");
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                jsonObjectArrayList.add(jsonArrayData.getJSONObject(i));
                            }
                            courseListAdapter.notifyDataSetChanged();

                            // Expansion comes after the notify, so getGroupCount already counts
                            // the new chapters.
                            for (int i = 0; i < courseListAdapter.getGroupCount(); i++) {
                                expnd_lstv.expandGroup(i);
                            }

                        } else {
                            txt_no_data.setText(jsonObject.getString("message"));
                        }


                        // An empty result, whether from failure or zero chapters, hides the list
                        // and shows txt_no_data.
                        if (jsonObjectArrayList.size() == 0) {
                            txt_no_data.setVisibility(View.VISIBLE);
                            expnd_lstv.setVisibility(View.GONE);
                        } else {
                            txt_no_data.setVisibility(View.GONE);
                            expnd_lstv.setVisibility(View.VISIBLE);
                        }

                        Utility.dismissProgressDialog(pd);

                    } catch (JSONException mE) {
                        mE.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }

                @Override
                public void onFailure(String error) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
            }, jsonObjectMain.getString("id"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setColor() {
        expnd_lstv.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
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

        // The flag is cleared only when a request is actually sent. Offline with the flag set, the
        // dialog appears, the flag stays true, and the next onResume tries again.
        if (GlobalAppConfiguration.isCourseDetailApicall || jsonObjectArrayList.size() == 0) {
            if (Utility.isNetworkAvailable(context)) {
                GlobalAppConfiguration.isCourseDetailApicall = false;
                getCourseDetail();
            } else {
                errDialogTryAgain(0, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here; leaving the screen is left entirely to
        // Utility.gotoBack.
        Utility.gotoBack(context);
    }

    // Dialog
    public void errDialogTryAgain(final int count, final boolean isNetworkErr) {
        // The dialog cannot be dismissed by tapping outside it. Try again re-checks the network
        // and either reruns getCourseDetail or reopens with the network message; count is only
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
                            getCourseDetail();
                        } else {
                            errDialogTryAgain(count, true);
                        }
                    }
                });

        builder.show();
    }

}
