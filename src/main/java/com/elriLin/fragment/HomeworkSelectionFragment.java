/*
 * Lets the user pick a class and a subject from two spinners, then fetches the homework for that
 * pair and opens PreviousHomeworkActivity. On creation the spinners are filled from the shared
 * GlobalAppConfiguration lists. When the class list is still empty, the teacher's profile is
 * downloaded first to fill those lists. Spinner selections store ids in class_id and subject_id.
 * Tapping txt_view validates them, then getHomeworkList parses the response into the static
 * homeworkDetails list before the activity is started. Every failure goes through
 * errDialogTryAgain, where type 1 repeats the teacher request and type 2 repeats the homework
 * request.
 */
package com.elriLin.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.activity.PreviousHomeworkActivity;
import com.elriLin.adaptor.SpinnerCustomAdapter;
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.model.HomeworkDetails;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.elriLin.global.Utility.dismissProgressDialog;
import static com.elriLin.global.Utility.errDialog;
import static com.elriLin.global.Utility.inputFormate1;
import static com.elriLin.global.Utility.isNetworkAvailable;
import static com.elriLin.global.Utility.showProgressDialog;

public class HomeworkSelectionFragment extends Fragment implements View.OnClickListener {

    View view;
    Spinner spinner_class, spinner_subject;
    ProgressDialog pd;
    APIServer apiServer;
    Context context;
    AppPrefrece appPrefrece;
    TextView txt_view;

    String class_id = "", subject_id = "";

    Calendar calendar;
    SpinnerCustomAdapter spinnerCustomAdapterClass, spinnerCustomAdapterSubject;
    /**
     * Holds the parsed results of the last successful homework request. Because it is static and
     * public, it outlives this fragment and can be read after the activity is started. It is
     * cleared at the start of each successful response.
     */
    public static ArrayList<HomeworkDetails> homeworkDetails = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initialize sets context, which setData needs for the
        // network check. setView must run before setData and setLitionar, because both use the
        // spinners and txt_view.
        super.onCreate(savedInstanceState);
        // The layout is inflated here with no parent, so the view exists before onCreateView. That
        // method only hands back this same instance.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_homework_selection, null, false);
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
        calendar = Calendar.getInstance();
    }

    private void setView(View view) {
        spinner_class = view.findViewById(R.id.spinner_class);
        spinner_subject = view.findViewById(R.id.spinner_subject);
        txt_view = view.findViewById(R.id.txt_view);
    }

    /**
     * An empty class list means the shared lists were never loaded, so they are fetched. Otherwise
     * the lists already in memory are reused without a request.
     */
    private void setData() {
        if (GlobalAppConfiguration.classArrayList.size() == 0) {
            getAllApiData();
        } else {
            setAllData();
        }
    }

    private void setAllData() {
        // Both adapters are built directly over the shared global lists, so spinner positions
        // match list indexes.
        spinnerCustomAdapterClass = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.classArrayList, getResources());
        spinner_class.setAdapter(spinnerCustomAdapterClass);

        spinnerCustomAdapterSubject = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.subjectArrayList, getResources());
        spinner_subject.setAdapter(spinnerCustomAdapterSubject);

        // Reads Spinner's private mPopup field by reflection to cap the dropdown height when a
        // list has more than 11 entries, counting any placeholder. Any failure, for example a
        // spinner in dialog mode whose popup is not a ListPopupWindow, is swallowed and the
        // spinner keeps its default height.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            if (GlobalAppConfiguration.classArrayList.size() > 11) {
                android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinner_class);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
            if (GlobalAppConfiguration.subjectArrayList.size() > 11) {
                android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinner_subject);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) { }
    }

    /**
     * Sends class_id and subject_id with a progress dialog shown. The dialog is dismissed on every
     * outcome of the callback.
     */
    private void getHomeworkList() {
        pd = Utility.showProgressDialog(context);
        apiServer.getHomeworkList(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                try {
                    // Old results are dropped so the list holds only this response. If an entry
                    // then fails to parse, the list keeps the entries read before it, and the
                    // activity is not started.
                    homeworkDetails.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The one calendar field is reused for each entry. The parsed "start"
                        // string becomes a CalendarDay before the next iteration overwrites it.
                        calendar.setTime(inputFormate1.parse(jsonObject.getString("start")));
                        homeworkDetails.add(new HomeworkDetails("" + jsonObject.getString("id"), "" + jsonObject.getString("title"), "" + jsonObject.getString("allday"), "" + jsonObject.getString("description"), "" + jsonObject.getString("homeworkgivenby"), CalendarDay.from(calendar), "" + jsonObject.getString("url"), jsonObject.getString("class_name") + "", "" + jsonObject.getString("homeworkgivenby"), "" + jsonObject.getString("subject_name")));
                    }

                    // The activity is started only after every entry has parsed. The fragment's
                    // context is its host activity, which is why the cast on the next line works.
                    Intent intent = new Intent(context, PreviousHomeworkActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    dismissProgressDialog(pd);
                } catch (JSONException e) {
                    dismissProgressDialog(pd);
                    Log.e("Tag -> ", "JSONException -> " + e.getMessage());
                    e.printStackTrace();
                } catch (ParseException e) {
                    dismissProgressDialog(pd);
                    Log.e("Tag -> ", "ParseException -> " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureArray(String errorResponse) {
                dismissProgressDialog(pd);
                // A server failure shows the server message, and Try again repeats this homework
                // request (type 2).
                errDialogTryAgain(2, false);
            }
        }, class_id, subject_id);
    }

    private void setLitionar() {
        txt_view.setOnClickListener(this);

        // When the lists come from getTeacherInfo, position 0 is a placeholder with id "0".
        // Leaving a spinner on it makes checkValidation reject the form.
        spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same global list the adapter shows.
                class_id = GlobalAppConfiguration.classArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                subject_id = GlobalAppConfiguration.subjectArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (txt_view == v) {
            checkValidation();
        }
    }

    /**
     * The else-if reports only one problem at a time, with class checked before subject. Each
     * message is prefixed with "\n", and substring(1) strips that first newline. For example, no
     * class gives "\n" plus err_select_class, shown as just err_select_class.
     */
    private void checkValidation() {
        String errMSG = "";

        if (class_id.equals("0") || class_id.equals("")) {

            errMSG += "\n" + context.getResources().getString(R.string.err_select_class);


        } else if (subject_id.equals("0") || subject_id.equals("")) {
            errMSG += "\n" + context.getResources().getString(R.string.err_select_subject);
        }

        if (errMSG.isEmpty()) {

            // Connectivity is checked before the request. When offline, the network dialog is
            // shown with type 2, so Try again retries the homework list.
            if (isNetworkAvailable(context)) {
                getHomeworkList();
            } else {
                errDialogTryAgain(2, true);
            }

        } else {

            errDialog(errMSG.substring(1), context);

        }
    }

    private void getAllApiData() {
        if (isNetworkAvailable(context)) {
            getTeacherInfo();
        } else {
            // Type 1 makes Try again call getTeacherInfo.
            errDialogTryAgain(1, true);
        }
    }

    /**
     * For each element of the response, the profile is saved and both global lists are reset. Each
     * reset list starts with an id "0" placeholder, then gets that element's subjects and classes.
     * Because the reset happens per element, with several elements the spinners end with the last
     * one's entries.
     */
    private void getTeacherInfo() {
        pd = showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray jsonArray) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        appPrefrece.setProfile(jsonObject);
                        GlobalAppConfiguration.subjectArrayList.clear();
                        // The placeholder id "0" is the value checkValidation treats as nothing
                        // chosen. A space is appended to its label.
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));
                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        JSONArray jsonArray1 = jsonObject.getJSONArray("subject");
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(k);
                            // The subject name fills both the label and the third field. Classes
                            // below follow the same pattern.
                            GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), jsonObject1.getString("subject") + "", "" + jsonObject1.getString("subject")));
                        }

                        JSONArray jsonArray2 = jsonObject.getJSONArray("class");
                        for (int k = 0; k < jsonArray2.length(); k++) {
                            JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                            GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("class"), "" + jsonObject1.getString("class")));
                        }
                    } catch (Exception e) {
                        // a malformed entry stops reading; the lists keep what was read so far
                    }

                    // This is a separate try, so the progress dialog is dismissed even if building
                    // the adapters throws.
                    try {
                        setAllData();
                        dismissProgressDialog(pd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog(pd);
                    }
                }

                // With an empty array the loop never runs, so this is the only place the dialog
                // closes. The lists and spinners are then left untouched.
                if (jsonArray.length() == 0) {
                    dismissProgressDialog(pd);
                }
            }

            @Override
            public void onFailureArray(String errorResponse) {
                dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, appPrefrece.getUserId());
    }

    /**
     * isInternet chooses between the network message and the server message. The dialog cannot be
     * cancelled, so the user must press OK, which only closes it, or Try again. Try again checks
     * the network again before repeating the request chosen by type. Any type other than 1 or 2
     * simply closes the dialog.
     */
    public void errDialogTryAgain(int type, boolean isInternet) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.alert));
        if (isInternet) {
            alertDialog.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialog.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (isNetworkAvailable(context)) {
                            if (type == 1) {
                                getTeacherInfo();
                            } else if (type == 2) {
                                getHomeworkList();
                            }
                        } else {
                            // Still offline: the dialog opens again with the same type and the
                            // network message, so the retry loop lasts until the user presses OK.
                            errDialogTryAgain(type, true);
                        }
                    }
                });

        alertDialog.show();
    }


    private void setColor() { }
}
