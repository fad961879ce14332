/*
 * Shows the signed-in user's courses fetched from the server in a list, with a back button and an
 * add button. The list backing the adapter is refilled by getCourseDetail, which onResume calls
 * only when the shared GlobalAppConfiguration.isCourseListApicall flag is set or nothing is loaded
 * yet. Tapping a row opens the course detail screen with that course's JSON. Network or server
 * failures bring up a dialog whose Try again button repeats the fetch.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.adaptor.CourseListAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.JsonDataList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	ListView lst_student;
	Context context;
	CourseListAdapter courseListAdapter;
	/**
	 * Handed to the adapter in setData, so each clear or add must be followed by
	 * notifyDataSetChanged before the ListView draws again.
	 */
	ArrayList<JsonDataList> jsonObjectArrayList = new ArrayList<>();
	ImageView imgv_back;
	APIServer apiServer;
	ProgressDialog pd;
	AppPrefrece appPrefrece;
	TextView txt_no_data;
	ImageView imgv_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);

		initialize();
		setView();
		setData();
		setLitionar();
		setColor();

	}

	private void initialize() {
		context = CourseListActivity.this;
		Utility.crashLytics(context);
		Utility.setStatusColor(this);
		apiServer = new APIServer(context);
		appPrefrece = new AppPrefrece(context);
		// Clearing the flag here means the first onResume fetches only because the list starts
		// empty.
		GlobalAppConfiguration.isCourseListApicall = false;
	}

	private void setView() {
		lst_student = (ListView) findViewById(R.id.lst_student);
		imgv_back = (ImageView) findViewById(R.id.imgv_back);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		imgv_add = (ImageView) findViewById(R.id.imgv_add);
	}

	private void setData() {
		courseListAdapter = new CourseListAdapter(context, jsonObjectArrayList);
		lst_student.setAdapter(courseListAdapter);
	}

	private void setLitionar() {
		imgv_back.setOnClickListener(this);
		imgv_add.setOnClickListener(this);
		lst_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CourseDetailActivity.class);
				// The whole course object goes over as a JSON string under the "data" key, so the
				// detail screen must parse it back.
				intent.putExtra("data",
						jsonObjectArrayList.get(position).getJsonObject()
								.toString());
				startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

	}

	private void getCourseDetail() {
		// Emptying the list before the request keeps rows from an earlier load from mixing with
		// the new ones, and the notify keeps the ListView from reading rows that were just
		// removed.
		jsonObjectArrayList.clear();
		courseListAdapter.notifyDataSetChanged();
		pd = Utility.showProgressDialog(context);
		try {
			apiServer.getCourselist(new APIResponse() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if (response.getString("type")
								.equals("success")) {
							// Each entry in "data" becomes one JsonDataList that holds the raw
							// course object and its joined class names.
							for (int i = 0; i < response.getJSONArray("data")
									.length(); i++) {
								JSONObject obj = response.getJSONArray("data")
										.getJSONObject(i);
								// Comma-separated list of the course's class names
								String sub = "";
								for (int j = 0; j < obj.getJSONArray(
										"classRecord").length(); j++) {
									// Only the first name is added without a comma, so the string
									// never starts with one; class names A, B and C give "A,B,C".
									if (sub.equals("")) {
										sub = sub
												+ obj.getJSONArray(
														"classRecord")
														.getJSONObject(j)
														.getString("name");
									} else {
										sub = sub
												+ ","
												+ obj.getJSONArray(
														"classRecord")
														.getJSONObject(j)
														.getString("name");
									}
								}
								jsonObjectArrayList.add(new JsonDataList(obj,
										sub));
							}
							courseListAdapter.notifyDataSetChanged();
						} else {
							// On a non-success reply the list stays empty, so the check below
							// shows this server message in place of the list.
							txt_no_data.setText(response.getString("message"));
						}
						// This check covers both a successful reply with an empty "data" array and
						// a non-success reply.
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
				public void onFailure(String response) {
					Utility.dismissProgressDialog(pd);
					// Passing false picks the server message rather than the network message.
					errDialogTryAgain(0, false);
				}
			}, appPrefrece.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setColor() {
		lst_student.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	public void onClick(View v) {
		if (v == imgv_back) {
			onBackPressed();
		} else if (v == imgv_add) {
			Utility.gotoNext(context, AddCourseActivity.class);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the detail screen with courses already loaded and the flag unset causes
		// no new request. The flag is cleared right after the request starts, without waiting for
		// its reply.
		if (GlobalAppConfiguration.isCourseListApicall
				|| jsonObjectArrayList.size() == 0) {
			if (Utility.isNetworkAvailable(context)) {
				getCourseDetail();
				GlobalAppConfiguration.isCourseListApicall = false;
			} else {
				errDialogTryAgain(0, true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Utility.gotoBack(context);

	}

	public void errDialogTryAgain(final int errCode, final boolean isNetwok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.alert));
		// isNetwok selects between the no-network and the server-retry message.
		if (isNetwok) {
			builder.setMessage(context.getResources().getString(
					R.string.network));
		} else {
			builder.setMessage(context.getResources().getString(
					R.string.try_again_server));
		}
		// Not cancelable, so the user has to choose OK or Try again.
		builder.setCancelable(false);

		builder.setPositiveButton(
				context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK only closes the dialog and leaves the list as it is.
						dialog.cancel();
					}
				});

		builder.setNegativeButton(context.getResources().getString(
				R.string.try_again), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Network is checked again at the moment of the tap, since it may have come back
				// while the dialog was showing.
				if (Utility.isNetworkAvailable(context)) {
					getCourseDetail();
				} else {
					// With still no network, the dialog is shown again with the network message
					// instead of starting a request.
					errDialogTryAgain(errCode, true);
				}
			}
		});
		builder.show();
	}

}
