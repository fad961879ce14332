/*
 * Lets a teacher create a course by choosing a subject from a spinner, choosing one or more
 * classes in a multi-select dialog and typing a title, then submitting; on success it opens
 * AddChapterActivity with the new course id. The subject and class choices come from lists in
 * GlobalAppConfiguration that other screens share. If the class list is empty, the screen first
 * fetches teacher detail and then the student list to fill those lists, and only then binds them
 * to the views. The chosen class ids are joined into class_id by the dialog, and subject_id
 * follows the spinner. Network or server failures lead to errDialogTryAgain, which can repeat
 * either the load or the submission.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.CustomSelectionAdapter;
import com.elriLin.adaptor.SpinnerCustomAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCourseActivity extends BaseActivity implements View.OnClickListener {

	Context context;
	Spinner spinner_student;
	TextView txt_submit,txt_teacher,txt_class;
	ImageView imgv_back;
	ProgressDialog pd;

	EditText edt_tilte_hw;
	SpinnerCustomAdapter spinnerCustomAdapterStudent;
	Properties properties;
	APIServer apiServer;
	AppPrefrece appPrefrece;

	/**
	 * class_id holds the comma-joined ids of the classes chosen in the dialog and stays empty
	 * until Done is pressed; subject_id is the id of the spinner's current row, which is "0" on
	 * the placeholder row, and checkValidation rejects both empty and "0".
	 */
	String class_id = "",subject_id = "";
	String title = "";
	/**
	 * Copy of the global class list without its placeholder; the select flags on these entries
	 * carry the dialog's state from one opening to the next.
	 */
	ArrayList<ClassStudentCommonList> classList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_course);
		initialize();
		setView();
		setData();
		setLitionar();
		setColor();
	}

	private void initialize() {
		context=this;
		Utility.crashLytics(context);
		Utility.setStatusColor(AddCourseActivity.this);
		apiServer = new APIServer(context);
		appPrefrece = new AppPrefrece(context);

		// The properties loaded from the rest.properties asset are not read anywhere else in this
		// class.
		properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
	}


	private void setView() {
		imgv_back 				= (ImageView)findViewById(R.id.imgv_back);
		spinner_student 		= (Spinner)findViewById(R.id.spinner_student);
		edt_tilte_hw 			= (EditText)findViewById(R.id.edt_tilte_hw);
		txt_submit 				= (TextView)findViewById(R.id.txt_submit);
		txt_teacher 			= (TextView) findViewById(R.id.txt_teacher);
		txt_class 				= (TextView) findViewById(R.id.txt_class);
 	}

	private void setData() {
		// The current date stays in this view until setAllData replaces it with the profile name.
		txt_teacher.setText(Utility.getCurrentDate1());
		// Once loaded, the global class list always holds at least its placeholder, so a size of 0
		// means nothing has been fetched yet; on the fetch path setAllData is called later from
		// getStudentList.
		if (GlobalAppConfiguration.classArrayList.size() == 0) {
			getAllApiData();
		} else {
			setAllData();
		}
	}

	private void setAllData() {
		try {
			// The profile is the one that getTeacherInfo saved; if reading the name fails, the
			// date is left showing.
			JSONObject jsonObject = appPrefrece.getProfile();
			txt_teacher.setText(jsonObject.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The entries are copied into new objects, so toggling selection never changes the global
		// entries, and clearing first avoids duplicates when a retried load calls this again.
		classList.clear();
		for (ClassStudentCommonList cls : GlobalAppConfiguration.classArrayList) {
			classList.add(new ClassStudentCommonList(cls.getId(), cls.getName(), cls.getOther()));
		}
		// Index 0 is the "select class" placeholder added in getTeacherInfo, and dropping it keeps
		// it out of the multi-select dialog; for example, global [placeholder, A, B] becomes [A,
		// B].
		if (classList.size()>0) {
			classList.remove(0);
		}

		// The spinner uses the global subject list directly, placeholder included, so spinner
		// position i matches subjectArrayList.get(i) in the selection listener.
		spinnerCustomAdapterStudent = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.subjectArrayList, context.getResources());
		spinner_student.setAdapter(spinnerCustomAdapterStudent);
		try {
			// Reflection reads the Spinner's private popup so the dropdown height can be capped;
			// if the field is missing or is not a ListPopupWindow, the caught error leaves the
			// default height.
			Field popup = Spinner.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			// More than 11 rows means the placeholder plus more than ten subjects.
			if (GlobalAppConfiguration.subjectArrayList.size()>11) {
				// Get private mPopup member variable and try cast to ListPopupWindow
				ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner_student);
				// Limit the popup height to _300sdp
				int _300sdp  = context.getResources().getDimensionPixelOffset(R.dimen._300sdp);
				popupWindow.setHeight(_300sdp);
			}
		} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
			// silently fail...
		}
	}

	private void setLitionar() {
		txt_submit.setOnClickListener(this);
		imgv_back.setOnClickListener(this);
		txt_teacher.setOnClickListener(this);
		txt_class.setOnClickListener(this);
		spinner_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Choosing the placeholder row sets subject_id to "0", which checkValidation
				// treats as no subject.
				subject_id = GlobalAppConfiguration.subjectArrayList.get(i).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		// The views are compared by identity against the fields filled in setView.
		if (view == imgv_back) {
			onBackPressed();
		}else if (view == txt_submit) {
			checkValidation();
		}else if (view == txt_teacher) {
		}else if (view == txt_class) {
			selectClassDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Utility.gotoBack(context);
	}

	private void checkValidation() {
		// The checks form an else-if chain, so only the first failing one is reported; err starts
		// with "\n" and substring(1) strips it, so a missing subject shows just the
		// err_select_subject text.
		title = edt_tilte_hw.getText().toString().trim();
		String err = "";

		if (subject_id.isEmpty() || subject_id.equals("0")) {
			err += "\n"+context.getResources().getString(R.string.err_select_subject);
		} else if (class_id.isEmpty() || class_id.equals("0")) {
			err += "\n"+context.getResources().getString(R.string.err_select_class);
		} else if (title.isEmpty()) {
			err += "\n"+context.getResources().getString(R.string.err_title);
		}

		if (err.isEmpty()) {
			if (Utility.isNetworkAvailable(context)) {
				addCourse();
			} else {
				Utility.errDialog(context.getResources().getString(R.string.network), context);
			}
		} else {
			Utility.errDialog(err.substring(1), context);
		}
	}

	private void addCourse() {
		// The progress dialog is dismissed in every branch of the callback.
		pd = Utility.showProgressDialog(context);
		apiServer.addCourse(new APIResponse() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The flag is set on any reply, whether or not the course was added, before the
				// reply is parsed.
				GlobalAppConfiguration.isCourseListApicall=true;
				try {
					// The type is compared case-insensitively with the literal "sucess"; any other
					// type shows the server message as a toast and keeps the form as it is.
					if (jsonObject.getString("type").equalsIgnoreCase("sucess")) {
						edt_tilte_hw.setText("");
						// Clears the title and returns the spinner to the placeholder row; the
						// class selection and class_id are kept.
						spinner_student.setSelection(0);
						Utility.dismissProgressDialog(pd);
						successAndNext(jsonObject.getString("message"),jsonObject.getString("id"));
					} else {
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						Utility.dismissProgressDialog(pd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.dismissProgressDialog(pd);
				}
			}

			@Override
			public void onFailure(String s) {
				Utility.dismissProgressDialog(pd);
				// Code 2 makes Try again call addCourse again with the current field values.
				errDialogTryAgain(2, false);
			}
		}, subject_id, appPrefrece.getUserId(), class_id, title);
	}

	/**
	 * The dialog cannot be cancelled, so only OK leaves it; OK passes the id from the reply as the
	 * "id" extra and finishes this activity, so Back from the chapter screen does not return here.
	 */
	private void successAndNext(String message, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(
				context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, AddChapterActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						finish();
					}
				});
		builder.show();
	}

	/**
	 * The dialog edits the select flags on classList directly, and the adapter reads the same
	 * list, so notifyDataSetChanged is enough to redraw the rows.
	 */
	private void selectClassDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_selection_dialog);
		final LinearLayout ll_main = (LinearLayout) dialog.findViewById(R.id.ll_main);
		final CheckBox chbx_all = (CheckBox) dialog.findViewById(R.id.chbx_all);
		ListView lstv = (ListView) dialog.findViewById(R.id.lstv);

		final CustomSelectionAdapter customSelectionAdapter = new CustomSelectionAdapter(context, classList);
		lstv.setAdapter(customSelectionAdapter);
		// The "all" box starts checked only if every class is already selected; with an empty
		// classList the loop never runs and it starts checked.
		boolean isAllSelect = true;
		for (int k = 0; k < classList.size(); k++) {
			if (!classList.get(k).isSelect()) {
				isAllSelect = false;
				break;
			}
		}
		chbx_all.setChecked(isAllSelect);

		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		txt_title.setText(context.getResources().getString(R.string.select_class));
		TextView txt_cancel, txt_done;
		txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
		txt_done = (TextView) dialog.findViewById(R.id.txt_done);
		// With more than ten classes the container gets a fixed height and the list scrolls;
		// otherwise the list is sized to fit its rows.
		if (classList.size()>10){
			int _350sdp = context.getResources().getDimensionPixelOffset(R.dimen._350sdp);
			ll_main.getLayoutParams().height = _350sdp;
		}else {
			Utility.setCommonListViewHeightBasedOnChildren(lstv);
		}

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore the selection from the classes currently shown
				String year = txt_class.getText().toString();
				// Cancel throws away toggles made since the last Done by rebuilding the flags from
				// the names that Done wrote into txt_class; for example, "A,B" selects A and B
				// again.
				for (int k = 0; k < classList.size(); k++) {
					classList.get(k).setSelect(false);
				}
				if (!year.equals("")) {
					// Each comma-separated name selects only its first case-insensitive match,
					// while a single name selects every class with that name.
					if (year.contains(",")) {
						String[] idArray = year.split(",");
						for (int i = 0; i < idArray.length; i++) {
							for (int j = 0; j < classList.size(); j++) {
								if (idArray[i].equalsIgnoreCase(classList.get(j).getName())) {
									classList.get(j).setSelect(true);
									break;
								}
							}
						}

					} else {
						for (int j = 0; j < classList.size(); j++) {
							if (year.equalsIgnoreCase(classList.get(j).getName())) {
								classList.get(j).setSelect(true);
							}
						}
					}
				}
				dialog.dismiss();
			}
		});

		chbx_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int k = 0; k < classList.size(); k++) {
					// Applies the box's new checked state to every row.
					classList.get(k).setSelect(chbx_all.isChecked());
				}
				customSelectionAdapter.notifyDataSetChanged();
			}
		});

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (classList.get(i).isSelect()) {
					classList.get(i).setSelect(false);
				} else {
					classList.get(i).setSelect(true);
				}
				// After each toggle the "all" box is checked again only if every row is now
				// selected.
				boolean b = true;
				for (int k = 0; k < classList.size(); k++) {
					if (!classList.get(k).isSelect()) {
						b = false;
						break;
					}
				}
				chbx_all.setChecked(b);
				customSelectionAdapter.notifyDataSetChanged();
			}
		});
		txt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names and ids are built in the same order with commas between them only;
				// selecting A (id 3) and C (id 7) gives "A,C" and "3,7", and selecting nothing
				// leaves class_id empty, which validation rejects.
				String year = "";
				class_id = "";
				for (int k = 0; k < classList.size(); k++) {
					if (classList.get(k).isSelect()) {
						if (year.isEmpty()) {
							year += classList.get(k).getName();
							class_id += classList.get(k).getId();
						} else {
							year += "," + classList.get(k).getName();
							class_id += "," + classList.get(k).getId();
						}
					}
				}
				txt_class.setText(year);
				dialog.dismiss();
			}
		});

		try {
			// A failure to show the dialog is only logged.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getAllApiData() {
		if (Utility.isNetworkAvailable(context)) {
			getTeacherInfo();
		} else {
			// Code 1 makes Try again call getTeacherInfo once a network is available.
			errDialogTryAgain(1, true);
		}
	}

	private void getTeacherInfo() {
		pd = Utility.showProgressDialog(context);
		apiServer.getTeacherDetail(new APIResponseArray() {
			@Override
			public void onSuccessArray(JSONArray jsonArray) {
				// Each element of the reply is saved as the profile and resets the three global
				// lists to their placeholders before appending its subjects and classes, so with
				// several elements the last one wins, and the student list is requested once per
				// element.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// The profile is stored before the subject and class arrays are read, so
						// it is kept even if parsing them fails.
						appPrefrece.setProfile(jsonObject);

						GlobalAppConfiguration.subjectArrayList.clear();
						GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));
						GlobalAppConfiguration.classArrayList.clear();
						GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));
						GlobalAppConfiguration.studentArrayList.clear();
						GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));

						JSONArray jsonArray1 = jsonObject.getJSONArray("subject");
						for (int j = 0; j < jsonArray1.length(); j++) {
							JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
							GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("subject") + "", "" +jsonObject1.getString("subject")));
						}
						JSONArray jsonArray2 = jsonObject.getJSONArray("class");
						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject jsonObject1 = jsonArray2.getJSONObject(j);
							GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("class"), "" +jsonObject1.getString("class")));
						}

					} catch (Exception e) {
						// After a parse failure the retry dialog is shown, but the student request
						// below is still made.
						errDialogTryAgain(1, false);
					}
					try {
						getStudentList();
					} catch (Exception e) {
						e.printStackTrace();
						Utility.dismissProgressDialog(pd);
					}
				}
				// An empty reply makes no student request, so the progress dialog is dismissed
				// here and setAllData is not called.
				if (jsonArray.length() == 0) {
					Utility.dismissProgressDialog(pd);
				}
			}

			@Override
			public void onFailureArray(String s) {
				Utility.dismissProgressDialog(pd);
				errDialogTryAgain(1, false);
			}
		}, appPrefrece.getUserId());
	}

	private void getStudentList() {
		try {
			apiServer.getStudentList(new APIResponseArray() {
				@Override
				public void onSuccessArray(JSONArray jsonArray) {

					try {
						// Rebuilt from the placeholder on each reply, so the request made for
						// each teacher element adds no duplicates.
						GlobalAppConfiguration.studentArrayList.clear();
						GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each entry takes the roll number as its id, "name surname" as its
							// display name, then studentId, name, father_name and surname.
							GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("" + jsonObject.getString("roll_number"), jsonObject.getString("name") + " " + jsonObject.getString("surname"), "" + jsonObject.getString("studentId"), "" + jsonObject.getString("name"), "" + jsonObject.getString("father_name"), "" + jsonObject.getString("surname")));
						}
						// The subject spinner and class list are bound only after the student
						// reply, which is the last step of the load chain.
						setAllData();
						Utility.dismissProgressDialog(pd);
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.dismissProgressDialog(pd);
					}
				}

				@Override
				public void onFailureArray(String s) {
					Utility.dismissProgressDialog(pd);
					errDialogTryAgain(1, false);
				}
			}, appPrefrece.getUserId());
		} catch (Exception e) {
			// An exception while making the request only dismisses the progress dialog, with no
			// retry prompt.
			Utility.dismissProgressDialog(pd);
		}
	}

	/**
	 * count selects what Try again repeats: 1 reloads teacher info, 2 resends the course. Without
	 * a network, Try again reopens this dialog with the network message.
	 */
	public void errDialogTryAgain(final int count, final boolean isNetwork) {
		final android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(context);
		builderSingle.setTitle(context.getResources().getString(R.string.alert));
		if (isNetwork) {
			builderSingle.setMessage(context.getResources().getString(R.string.network));
		} else {
			builderSingle.setMessage(context.getResources().getString(R.string.try_again_server));
		}
		builderSingle.setCancelable(false);
		builderSingle.setPositiveButton(context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK only closes the dialog and retries nothing.
						dialog.cancel();
					}
				});

		builderSingle.setNegativeButton(context.getResources().getString(R.string.try_again),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The network is checked again at the moment Try again is clicked; a count
						// other than 1 or 2 does nothing.
						if (Utility.isNetworkAvailable(context)) {
							if (count == 1) {
								getTeacherInfo();
							} else if (count == 2) {
								addCourse();
							}
						} else {
							errDialogTryAgain(count, true);
						}
					}
				});
		builderSingle.show();
	}

	private void setColor() {

	}

}
