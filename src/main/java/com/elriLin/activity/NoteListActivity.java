/*
 * Shows the signed-in user's notes, fetched from the server, in a list. A tap on a row opens
 * NoteDetailActivity, and the add button leads to AddNotesActivity. onCreate only builds the views
 * and binds the adapter to an empty list. The fetch happens in onResume, so the list loads on
 * first show and reloads whenever the user comes back from the add or detail screens. A server
 * failure or a missing network opens an alert whose try-again button runs the fetch again through
 * getNoteList.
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
import com.elriLin.adaptor.NoteListAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteListActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ProgressDialog pd;
    APIServer apiServer;
    AppPrefrece appPrefrece;

    ListView lst_student;
    ImageView imgv_back;
    TextView txt_no_data;
    ImageView imgv_add;

    /**
     * The adapter holds this same list object, so it is only ever cleared and added to in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
    NoteListAdapter noteListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        initialize();
        setView();
        // setData needs lst_student from setView, and the adapter it creates must exist before
        // onResume calls getNoteList, which notifies it.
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
        lst_student = findViewById(R.id.lst_student);
        imgv_back = findViewById(R.id.imgv_back);
        txt_no_data = findViewById(R.id.txt_no_data);
        imgv_add = findViewById(R.id.imgv_add);

    }

    private void setData() {
        noteListAdapter = new NoteListAdapter(context, jsonObjectArrayList);
        lst_student.setAdapter(noteListAdapter);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        imgv_add.setOnClickListener(this);

        lst_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NoteListActivity.this, NoteDetailActivity.class);
                // Position i indexes the same list the adapter draws, and the whole note travels
                // as its JSON text under "data".
                intent.putExtra("data", jsonObjectArrayList.get(i).toString());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void getNoteList() {
        // Clearing before the request avoids duplicates when onResume or "try again" fetches
        // again; the adapter is told, so the old rows go until the response arrives.
        jsonObjectArrayList.clear();
        noteListAdapter.notifyDataSetChanged();
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getNotelist(new APIResponse() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Success is decided by an exact match of "type" against the string as
                        // written; any other value puts the server's "message" into the
                        // empty-state text instead of adding rows.
                        if (jsonObject.getString("type").equals("sucess")) {
                            // A missing "notes" array throws JSONException, which the catch below
                            // handles by only dismissing the progress dialog, leaving visibility
                            // as it was.
                            for (int i = 0; i < jsonObject.getJSONArray("notes").length(); i++) {
                                jsonObjectArrayList.add(jsonObject.getJSONArray("notes").getJSONObject(i));
                            }
                            noteListAdapter.notifyDataSetChanged();
                        } else {
                            txt_no_data.setText(jsonObject.getString("message"));
                        }

                        // This runs for both branches, so a success with zero notes also shows
                        // txt_no_data, with whatever text the layout or an earlier message left in
                        // it.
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
                public void onFailure(String err) {
                    Utility.dismissProgressDialog(pd);
                    // Code 0 with ntk false picks the server try-again message rather than the
                    // network one.
                    errDialogTryAgain(0, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColor() {
        // 0x00000000 is fully transparent ARGB, so no footer colour shows when the list is
        // overscrolled.
        lst_student.setOverscrollFooter(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
            onBackPressed();
        } else if (view == imgv_add) {
            Utility.gotoNext(context, AddNotesActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the fetch is skipped entirely and the alert opens with the network
        // message.
        if (Utility.isNetworkAvailable(context)) {
            getNoteList();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    /**
     * ntk only chooses the message; code is not read here except to be passed unchanged into the
     * next dialog on a failed retry.
     */
    public void errDialogTryAgain(int code, boolean ntk) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        if (ntk) {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        alertDialogBuilder.setCancelable(false);
        // OK just closes the alert, leaving the list exactly as it was, possibly empty.
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    getNoteList();
                } else {
                    // If the network is still down, the dialog opens again with the network
                    // message, which can repeat as long as the user taps try again.
                    errDialogTryAgain(code, true);
                }
            }
        });
        alertDialogBuilder.show();
    }

}
