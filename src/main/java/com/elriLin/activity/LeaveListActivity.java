/*
 * Shows the signed-in user's leave entries in a list that is reloaded from the server each time
 * the screen resumes. onCreate looks up the views, binds a LeaveAdapter to the shared
 * jsonObjectArrayList and attaches the listeners. onResume then calls getLeaveData, which clears
 * that list, fills it from the response and notifies the adapter. Tapping a row opens a detail
 * screen with that row's JSON as text. Network and server failures go through errDialogTryAgain,
 * whose retry button calls getLeaveData again.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.LeaveAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    /**
     * The adapter and the item-click handler share this list, so a list-view position indexes
     * straight into it. It is cleared and refilled in place rather than reassigned.
     */
    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
    APIServer apiServer;
    AppPrefrece appPrefrece;
    LeaveAdapter leaveAdapter;
    ProgressDialog pd;
    ImageView imgv_back, imgv_add_leave;
    ListView lst_student;
    TextView txt_no_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_list);
        initialize();
        // setView must run before setData and setLitionar, because both use the views it looks up;
        // run in any other order, they would read null fields.
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = LeaveListActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(LeaveListActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }

    private void setView() {
        lst_student = findViewById(R.id.lst_student);
        imgv_back = findViewById(R.id.imgv_back);
        imgv_add_leave = findViewById(R.id.imgv_add_leave);
        txt_no_data = findViewById(R.id.txt_no_data);
    }

    private void setData() {
        // The adapter is bound while the list is still empty; rows appear only after getLeaveData
        // adds to the list and calls notifyDataSetChanged.
        leaveAdapter = new LeaveAdapter(context, jsonObjectArrayList);
        lst_student.setAdapter(leaveAdapter);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(LeaveListActivity.this);
        imgv_add_leave.setOnClickListener(LeaveListActivity.this);
        lst_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LeaveListActivity.this, LeaveDetailActivity.class);
                // The detail screen receives the row as a JSON string under the "data" extra, not
                // as an object.
                intent.putExtra("data", jsonObjectArrayList.get(position).toString());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    /**
     * Clears the list and fills it again with the server rows.
     */
    private void getLeaveData() {
        // Clearing first means an unsuccessful reply leaves the list empty, so the size check
        // below shows the no-data text.
        jsonObjectArrayList.clear();
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getLeavelist(new APIResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Rows are added only when "type" equals this exact literal; any other
                        // value puts the server's "message" into the no-data text instead. A
                        // missing key throws JSONException, which the catch below handles.
                        if (jsonObject.getString("type").equals("sucess")) {
                            // Each element of "data" is appended in server order; for example,
                            // three objects become rows 0 to 2, which match the item-click
                            // positions.
                            for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {
                                jsonObjectArrayList.add(jsonObject.getJSONArray("data").getJSONObject(i));
                            }

                            leaveAdapter.notifyDataSetChanged();
                        } else {
                            txt_no_data.setText(jsonObject.getString("message"));
                        }
                        // Visibility follows the list size, not the response type.
                        if (jsonObjectArrayList.size() == 0) {
                            txt_no_data.setVisibility(View.VISIBLE);
                            lst_student.setVisibility(View.GONE);
                        } else {
                            txt_no_data.setVisibility(View.GONE);
                            lst_student.setVisibility(View.VISIBLE);
                        }
                        Utility.dismissProgressDialog(pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }

                @Override
                public void onFailure(String failureString) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColor() {
        // 0x000000 has zero alpha, so the footer drawn on overscroll is transparent.
        lst_student.setOverscrollFooter(new ColorDrawable(0x000000));

    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == imgv_add_leave) {
            Utility.gotoNext(context, AddLeaveActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, so a leave added from the add-leave screen shows.
        if (Utility.isNetworkAvailable(context)) {
            getLeaveData();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    /**
     * msg is carried through retries but never read; isNetwork picks the network or server
     * message. Try-again reloads only when the network is up, otherwise the dialog is shown again
     * with the network message.
     */
    public void errDialogTryAgain(final int msg, final boolean isNetwork) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        // set dialog message
        if (isNetwork) {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        // The dialog is not cancelable, so the user must press OK or try again.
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
                if (Utility.isNetworkAvailable(context)) {
                    getLeaveData();
                } else {
                    errDialogTryAgain(msg, true);
                }
            }
        });
        alertDialogBuilder.show();
    }
}
