/*
 * Shows one remark, passed in as a serialized CricularData extra, with a header of date, title,
 * description, class and giver. It then asks the server which students received the remark and
 * fills a list with their records and the student, read and unread counts. onCreate runs
 * initialize, setView, setData, setListener and setColor in that order, because each later step
 * uses fields the earlier ones assign. The isFirst flag, shared by onClick and the request
 * callback, keeps the first load from opening the list; loads started by a tap slide the list up,
 * and a second tap collapses it.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elriLin.R;
import com.elriLin.adaptor.StudentListSmallAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.CricularData;
import com.elriLin.model.JsonDataList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarksDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgv_back, imgv_untick_h, imgv_tick_h;
    Context context;
    ImageLoader imageLoader;
    CricularData remark;
    ProgressDialog pd;
    ListView lst_student;
    /**
     * Owned by the adapter built in setData; it is refilled in place so that notifyDataSetChanged
     * is enough to refresh the list.
     */
    ArrayList<JsonDataList> arrayListMain = new ArrayList<>();
    LinearLayout ll_view, ll_main_bottom;
    /**
     * isFirst is true only until the first response is handled, and is_apprivation picks the badge
     * text and colour.
     */
    boolean is_apprivation = true, isFirst = true;
    View view_black;
    TextView txt_app, txt_title_main, txt_title, txt_desc_title, txt_desc_value, txt_cls_title, txt_cls_value, txt_gvnby_title, txt_gvnby_value, txt_student_count_h, txt_view_count_h, txt_unview_count_h;
    StudentListSmallAdapter studentListAdapter;
    APIServer apiServer;
    AppPrefrece appPrefrece;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks_detail);
        initialize();
        setView();
        setData();
        setListener();
        setColor();

        // The first load starts with isFirst still true, so a successful response fills the list
        // without sliding it open.
        if (Utility.isNetworkAvailable(context)) {
            getStudentList();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    private void initialize() {
        context = RemarksDetailActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(RemarksDetailActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // setData and getStudentList call methods on this object, so the activity needs the
        // "remark" extra to be present.
        remark = (CricularData) getIntent().getSerializableExtra("remark");
        // Defaults to true when the extra is absent, which gives the application badge in setData.
        is_apprivation = getIntent().getBooleanExtra("is_apprivation", true);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        imgv_tick_h = findViewById(R.id.imgv_tick_h);
        imgv_untick_h = findViewById(R.id.imgv_untick_h);
        lst_student = findViewById(R.id.lst_student);
        ll_view = findViewById(R.id.ll_view);
        ll_main_bottom = findViewById(R.id.ll_main_bottom);
        txt_title_main = findViewById(R.id.txt_title_main);
        txt_title = findViewById(R.id.txt_title);
        txt_app = findViewById(R.id.txt_app);
        txt_desc_title = findViewById(R.id.txt_desc_title);
        txt_desc_value = findViewById(R.id.txt_desc_value);
        txt_cls_value = findViewById(R.id.txt_cls_value);
        txt_cls_title = findViewById(R.id.txt_cls_title);
        txt_gvnby_value = findViewById(R.id.txt_gvnby_value);
        txt_gvnby_title = findViewById(R.id.txt_gvnby_title);
        txt_student_count_h = findViewById(R.id.txt_student_count_h);
        txt_view_count_h = findViewById(R.id.txt_view_count_h);
        txt_unview_count_h = findViewById(R.id.txt_unview_count_h);
        view_black = findViewById(R.id.view_black);
    }

    private void setData() {
        lst_student.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        studentListAdapter = new StudentListSmallAdapter(context, arrayListMain);
        lst_student.setAdapter(studentListAdapter);

        // true shows the application label on the online_font colour, and false shows the
        // complaints label on the events colour.
        if (is_apprivation) {
            txt_app.setText(context.getResources().getString(R.string.application));
            txt_app.setBackgroundColor(context.getResources().getColor(R.color.online_font));
        } else {
            txt_app.setText(context.getResources().getString(R.string.complaints));
            txt_app.setBackgroundColor(context.getResources().getColor(R.color.events));
        }
        txt_title.setText(remark.getDate());
        txt_title_main.setText(remark.getTitle());
        txt_desc_value.setText(remark.getDesription());
        txt_cls_value.setText(remark.getStd());
        txt_gvnby_value.setText(remark.getGvnBy());
    }

    /*SET LITIONAR*/
    private void setListener() {
        imgv_back.setOnClickListener(this);
        view_black.setOnClickListener(this);
        ll_view.setOnClickListener(this);
    }

    /*SET COLOR*/
    private void setColor() {
        imgv_untick_h.setColorFilter(context.getResources().getColor(R.color.greay_image));
        imgv_tick_h.setColorFilter(context.getResources().getColor(R.color.online_font));
    }

    /*CLICK METHOD*/
    @Override
    public void onClick(View view) {
        if (view == imgv_back) {//BACK
            onBackPressed();
        } else if (view == ll_view || view == view_black) {//VIEW
            // A visible list is collapsed at once, while a hidden one is fetched again and only
            // opens from the success callback through slideUp.
            if (lst_student.getVisibility() == View.VISIBLE) {
                slideDown();
            } else {
                // A tap opens the list even when the first load failed.
                isFirst = false;
                getStudentList();
            }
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

    /*GET Student LIST CALL*/
    private void getStudentList() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getViewRemark(new APIResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Clearing first keeps repeated loads from stacking duplicate rows.
                        arrayListMain.clear();
                        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("student_record");
                        JSONObject remarkObj = jsonObject.getJSONObject("data").getJSONObject("remark");

                        // A count of 0 or 1 uses the singular word, giving for example "1
                        // Student", while 3 gives "3 Students".
                        if (remarkObj.getInt("count") <= 1) {
                            txt_student_count_h.setText(remarkObj.getInt("count") + " " + context.getString(R.string.Student));
                        } else {
                            txt_student_count_h.setText(remarkObj.getInt("count") + " " + context.getString(R.string.Students));
                        }

                        txt_view_count_h.setText(remarkObj.getInt("read") + "");
                        txt_unview_count_h.setText(remarkObj.getInt("unread") + "");

                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each record is stored with a relative time built from its "time"
                            // field; a record without "time" throws and jumps to the catch below.
                            arrayListMain.add(new JsonDataList(dataArray.getJSONObject(i), Utility.getUserTimeAgo(dataArray.getJSONObject(i).getString("time"))));
                        }

                        studentListAdapter.notifyDataSetChanged();

                        Utility.dismissProgressDialog(pd);

                        // Only loads after the first, which come from a tap, slide the list open.
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            slideUp();
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            slideUp();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String responseBody) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
            }, remark.getId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
        }
    }

    /*SLIDE UP*/
    public void slideUp() {
        // getDimension returns pixels as a float, and the cast drops the fraction before the value
        // is used as the expanded height.
        float scall = context.getResources().getDimension(R.dimen._370sdp);
        Utility.expand(lst_student, (int) scall);
        // The dark overlay appears 300 ms after the expansion starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_black.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /*SLIDE DOWN*/
    public void slideDown() {
        Utility.collapse(lst_student);
        // The overlay is hidden immediately, with no delay to mirror the one in slideUp.
        view_black.setVisibility(View.GONE);
    }

    /*ERROR DIALOG*/
    public void errDialogTryAgain(final int count, final boolean isNetwork) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork) {
            builder.setMessage(context.getResources().getString(R.string.network));
        } else {
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The dialog cannot be dismissed by back or an outside touch, so the user has to choose OK
        // or Try Again.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only closes the dialog and leaves the screen without fresh data.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The network is checked again at the moment Try Again is pressed.
                if (Utility.isNetworkAvailable(context)) {
                    getStudentList();
                } else {
                    // With no network, Try Again opens the dialog again, with the network
                    // message, instead of calling the server.
                    errDialogTryAgain(count, true);
                }
            }
        });
        builder.show();
    }
}
