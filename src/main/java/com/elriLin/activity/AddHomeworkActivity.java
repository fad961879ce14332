/*
 * Collects a homework entry (classes, a subject, title, description, date and an optional file)
 * and posts it to the server as a multipart form. On creation it fills the class and subject
 * controls from the shared lists in GlobalAppConfiguration; if the class list is empty it first
 * fetches the teacher profile and student list, and getStudentList then fills the controls. The
 * class dialog writes comma-joined ids into class_id, the subject spinner sets subject_id, and
 * picker results set final_path. Submit validates these fields in order, sends the form on a
 * background thread, and ends in either a success dialog or a retry dialog.
 */
package com.elriLin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import com.elriLin.api.APIResponseArray;
import com.elriLin.api.APIServer;
import com.elriLin.api.LoadAssetProperties;
import com.elriLin.api.MultipartUtility;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views, and onClick tells them apart by reference.
 * The fields hold the form state that the submit path reads later.
 */
public class AddHomeworkActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ImageView imgv_back, imgv_file_delete;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    /**
     * The fetch path and the upload path share this field. Each showProgressDialog call replaces
     * the reference, and later dismiss calls act on the latest dialog.
     */
    ProgressDialog pd;
    TextView txt_choosefile, txt_file_name, txt_submit, txt_date, txt_class;
    /**
     * class_id is a comma-joined list of selected ids, such as "4,7", and final_path is empty when
     * no file is attached. date holds the value sent to the server, which is kept apart from the
     * display text in txt_date.
     */
    String final_path = "", class_id = "", subject_id = "", date = "", title = "", description = "";

    Properties properties;
    Spinner spinner_student;
    SpinnerCustomAdapter spinnerCustomAdapterStudent;
    /**
     * This is a working copy of the shared class list without its placeholder first entry. Its
     * selection flags persist between openings of the class dialog.
     */
    ArrayList<ClassStudentCommonList> classList = new ArrayList<>();
    EditText edt_tilte_hw, edt_description;

    /**
     * The order matters. Views must be looked up before setData writes to them and before
     * setLitionar attaches listeners to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_homework);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void setColor() {

    }

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // The properties loaded here supply the MainUrl and homeworkAdd keys that addHomework
        // joins into the upload address.
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        imgv_file_delete = findViewById(R.id.imgv_file_delete);
        spinner_student = findViewById(R.id.spinner_student);
        edt_tilte_hw = findViewById(R.id.edt_tilte_hw);
        edt_description = findViewById(R.id.edt_description);
        txt_choosefile = findViewById(R.id.txt_choosefile);
        txt_file_name = findViewById(R.id.txt_file_name);
        txt_submit = findViewById(R.id.txt_submit);
        txt_date = findViewById(R.id.txt_date);
        txt_class = findViewById(R.id.txt_class);

    }

    private void setData() {

        // txt_date shows the format that openDatePicker later parses (dd-MM-yyyy). date keeps the
        // separate format that is sent with the form.
        txt_date.setText(Utility.getCurrentDate1());
        date = Utility.getCurrentDate();

        // An empty shared class list means nothing has been loaded yet, so it is fetched first.
        // Otherwise the cached lists are used straight away.
        if (GlobalAppConfiguration.classArrayList.size() == 0) {
            getAllApiData();
        } else {
            setAllData();
        }
    }

    /**
     * Each shared class is copied into a new object, so the selection flags set in the dialog live
     * on these copies and not on the shared entries.
     */
    private void setAllData() {
        txt_date.setText(Utility.getCurrentDate1());
        date = Utility.getCurrentDate();

        classList.clear();
        for (ClassStudentCommonList cls : GlobalAppConfiguration.classArrayList) {
            classList.add(new ClassStudentCommonList(cls.getId(), cls.getName(), cls.getOther()));
        }
        if (classList.size() > 0) {
            // Entry 0 is the "select class" placeholder with id "0" that getTeacherInfo adds
            // first. Removing it keeps the placeholder out of the multi-select list.
            classList.remove(0);
        }
        // The subject spinner uses the shared list directly, placeholder included. Spinner
        // positions therefore match the subjectArrayList indexes read in the selection listener.
        spinnerCustomAdapterStudent = new SpinnerCustomAdapter(context, R.layout.spinner_dropdown_item, GlobalAppConfiguration.subjectArrayList, getResources());
        spinner_student.setAdapter(spinnerCustomAdapterStudent);
        try {
            // Reflection reads Spinner's private popup field so the dropdown height can be capped.
            // If the field is missing or has another type, the catch below leaves the default
            // height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            if (GlobalAppConfiguration.subjectArrayList.size() > 11) {
                // The height is limited to _300sdp only when there are more than 11 subjects, with
                // the placeholder counted.
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner_student);
                popupWindow.setHeight(context.getResources().getDimensionPixelOffset(R.dimen._300sdp));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
    }

    /**
     * All click targets share onClick. The spinner gets its own listener because it reports
     * selections, not clicks.
     */
    private void setLitionar() {
        txt_choosefile.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
        imgv_file_delete.setOnClickListener(this);
        txt_date.setOnClickListener(this);
        txt_class.setOnClickListener(this);

        spinner_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields the placeholder id "0", which checkValidation treats as no
                // subject chosen.
                subject_id = GlobalAppConfiguration.subjectArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
            onBackPressed();
        } else if (view == txt_choosefile) {
            // If the check fails, the picker is not opened here. It opens from
            // onRequestPermissionsResult once REQUEST_PERMISSION_CAM_STORAGE comes back granted
            // and the check passes.
            if (Utility.checkAndRequestPermissions(context)) {
                openFilePicker();
            }
        } else if (view == imgv_file_delete) {
            // Clearing final_path is what drops the attachment, because addHomework adds a file
            // part only when the path is non-empty.
            final_path = "";
            imgv_file_delete.setVisibility(View.GONE);
            txt_file_name.setText("");
        } else if (view == txt_submit) {
            checkValidation();
        } else if (view == txt_date) {
            openDatePicker();
        } else if (view == txt_class) {
            selectClassDialog();
        }
    }

    /**
     * These request codes are matched in onActivityResult. openGallry also passes SELECT_GALLERY
     * when it starts the pick.
     */
    private static final int REQUEST_CAMERA = 102;
    private static final int SELECT_FILE = 2;
    private static final int SELECT_GALLERY = 103;

    /**
     * Shows the delete icon and only the base name of the path. For example, a path ending in
     * "/docs/hw.pdf" displays "hw.pdf".
     */
    private void fileSet() {
        imgv_file_delete.setVisibility(View.VISIBLE);
        txt_file_name.setText(new File(final_path).getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picks that were cancelled or failed never reach the branches below, so final_path keeps
        // its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {  // Camera Result
                // Each branch clears final_path first. A pick that cannot be resolved then leaves
                // no attachment instead of the previous one.
                final_path = "";
                // The camera branch reads no path from the result intent. It takes the location
                // from Utility.camera and accepts it only if that file exists on disk.
                if (new File(String.valueOf(Utility.camera)).exists()) {
                    final_path = "" + Utility.camera;
                    fileSet();
                }
            } else if (requestCode == SELECT_GALLERY) {  // Gallery Result
                final_path = "";

                Uri imageUri = data.getData();
                String imagePath = null;
                try {
                    // If resolving the URI throws, imagePath stays null and the check below
                    // attaches nothing.
                    imagePath = Utility.getRealPathFromURI(context, imageUri);
                    File f = new File(String.valueOf(imagePath));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (imagePath != null) {
                    final_path = "" + imagePath;
                    fileSet();
                }
            } else if (requestCode == SELECT_FILE) {  // File Result

                final_path = "";
                Uri uri = data.getData();
                try {
                    String path = Utility.getRealPathFromURI(context, uri);
                    // A URI that resolves to no path leaves final_path empty, so nothing is
                    // attached.
                    if (path != null) {
                        File f = new File(path);
                        final_path = "" + path;
                        fileSet();

                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the camera/storage request code is handled here, and other codes go to the superclass.
     * Only the first grant result is examined, and permissions are checked again before the picker
     * opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //check for media and read
        switch (requestCode) {
            case GlobalAppConfiguration.REQUEST_PERMISSION_CAM_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.checkAndRequestPermissions(context)) {
                        openFilePicker();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * This is static so the picker dialog can call it with just a context. Without camera
     * permission it only requests permission, so the user has to choose again after granting.
     */
    public static void openCamera(final Context context) {

        if (!Utility.checkIfAlreadyCameraPermission(context)) {
            Utility.requestForCameraPermission(context);
        } else {
            Utility.imgfrmcptr(context);
        }
    }

    /**
     * The gallery pick is gated on the same camera-permission check. Casting to Activity means the
     * context passed in must be an Activity, and the result comes back as SELECT_GALLERY.
     */
    public static void openGallry(final Context context) {
        if (!Utility.checkIfAlreadyCameraPermission(context)) {
            Log.e("Tag", "open Gallary permission");
            Utility.requestForCameraPermission(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, SELECT_GALLERY);
        }
    }

    /**
     * Each of the three choices starts its action and then dismisses the dialog. The chosen file
     * arrives later through onActivityResult.
     */
    public void openFilePicker() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_attach_dialog);

        TextView txt_open_gal_atch = dialog.findViewById(R.id.txt_open_gal_atch);
        TextView txt_take_pic_atch = dialog.findViewById(R.id.txt_take_pic_atch);
        TextView txt_open_file_atch = dialog.findViewById(R.id.txt_open_file_atch);


        txt_take_pic_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(context);
                dialog.dismiss();
            }
        });

        txt_open_gal_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallry(context);
                dialog.dismiss();
            }
        });
        txt_open_file_atch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showFileChooser(context);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back navigation goes through Utility.gotoBack rather than the default behaviour.
     */
    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }


    private void openDatePicker() {
        // The displayed text must split into three numeric parts on "-", day then month then year,
        // or parseInt and the array indexes fail.
        String textDate = txt_date.getText().toString().trim();//(dd-MM-yyyy)
        String[] arr = textDate.split("-");
        int sDay = Integer.parseInt(arr[0]);
        // DatePickerDialog counts months from zero, so a month part of "04" becomes index 3.
        int sMonth = Integer.parseInt(arr[1]) - 1;
        int sYear = Integer.parseInt(arr[2]);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // 1 is added back to the zero-based month. The same unpadded year-month-day string
                // is then formatted twice: once for the display and once for the value sent to the
                // server.
                txt_date.setText(Utility.setDateMainFormate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                date = Utility.setDateFromCalDialog(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, sYear, sMonth, sDay);

        datePickerDialog.show();
    }

    /**
     * The checks run in a fixed order and errorMSG holds only the first failure. The network is
     * checked only after all fields pass.
     */
    private void checkValidation() {

        title = edt_tilte_hw.getText().toString().trim();
        description = edt_description.getText().toString().trim();
        String errorMSG = "";
        // An empty class_id means nothing was chosen in the dialog. "0" is the placeholder id.
        if (class_id.isEmpty() || class_id.equals("0")) {
            errorMSG = "\n" + context.getResources().getString(R.string.err_select_class);
        } else if (subject_id.isEmpty() || subject_id.equals("0")) {
            errorMSG = "\n" + context.getResources().getString(R.string.err_select_subject);
        } else if (title.isEmpty()) {
            errorMSG = "\n" + context.getResources().getString(R.string.err_title);
        } else if (description.isEmpty()) {
            errorMSG = "\n" + context.getResources().getString(R.string.err_desc);
        }
        if (errorMSG.isEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                addHomework();
            } else {
                Utility.errDialog(context.getResources().getString(R.string.network), context);
            }
        } else {
            // Removes the newline that was put in front of the message.
            errorMSG = errorMSG.substring(1);
            Utility.errDialog(errorMSG, context);
        }
    }

    /**
     * The request is built and sent on a new thread because MultipartUtility does network I/O. The
     * fields are read on that thread at send time, and the progress dialog shown here is dismissed
     * in uploadFile or in the catch below.
     */
    private void addHomework() {
        pd = Utility.showProgressDialog(context);
        Runnable r = new Runnable() {
            public void run() {
                try {
                    MultipartUtility multipart = new MultipartUtility(properties.getProperty("MainUrl") + properties.getProperty("homeworkAdd"), "UTF-8");
                    multipart.addFormField("date", date);
                    multipart.addFormField("class_id", class_id);
                    multipart.addFormField("subject_id", subject_id);
                    multipart.addFormField("title", title);
                    multipart.addFormField("description", description);
                    // teacher_id comes from the stored user id rather than from the form.
                    multipart.addFormField("teacher_id", appPrefrece.getUserId());


                    if (!final_path.equals("")) {
                        // The file goes under the part name subject_file, and only when an
                        // attachment is chosen.
                        multipart.addFilePart("subject_file", new File(final_path));
                    }
                    uploadFile(multipart);

                } catch (IOException e) {
                    // If building the request fails, the progress dialog is dismissed and the
                    // retry dialog uses code 2, which calls addHomework again.
                    e.printStackTrace();
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(2, false);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Runs on the upload thread. finish returns the response as lines, and each line is parsed as
     * a JSON object. A "type" equal (ignoring case) to the literal in the condition counts as
     * success; any other type, or a line that is not JSON, shows the retry dialog with code 2.
     */
    public void uploadFile(MultipartUtility multipart) {
        try {
            List<String> response = multipart.finish();
            for (String line : response) {
                try {
                    Utility.dismissProgressDialog(pd);
                    JSONObject json_DATA = new JSONObject(line);
                    if (json_DATA.getString("type").equalsIgnoreCase("sucess")) {
                        // UI work is sent to runOnUiClearAllData because this method runs off the
                        // UI thread.
                        runOnUiClearAllData(json_DATA.getString("message").toString());
                        Utility.dismissProgressDialog(pd);
                    } else {
                        runOnUiToastMessage(json_DATA.getString("message"));
                        Utility.dismissProgressDialog(pd);
                        errDialogTryAgain(2, false);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                    errDialogTryAgain(2, false);
                }
            }
        } catch (IOException ex) {
            Utility.dismissProgressDialog(pd);
            ex.printStackTrace();
            errDialogTryAgain(2, false);
        }
    }


    /**
     * Toggles change the flags on classList items immediately. Cancel therefore rebuilds the flags
     * from txt_class, and Done rebuilds class_id and txt_class from the flags.
     */
    private void selectClassDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_selection_dialog);
        LinearLayout ll_main = (LinearLayout) dialog.findViewById(R.id.ll_main);
        CheckBox chbx_all = (CheckBox) dialog.findViewById(R.id.chbx_all);
        ListView lstv = (ListView) dialog.findViewById(R.id.lstv);
        final CustomSelectionAdapter customSelectionAdapter = new CustomSelectionAdapter(context, classList);
        lstv.setAdapter(customSelectionAdapter);
        // The "all" checkbox starts checked only when every class is selected. An empty list also
        // counts as all selected.
        boolean isAllTrue = true;
        for (int i = 0; i < classList.size(); i++) {
            Log.e("Tag -> ", classList.get(i).isSelect() + " " + i);
            if (classList.get(i).isSelect()) {

            } else {
                isAllTrue = false;
                break;
            }
        }
        chbx_all.setChecked(isAllTrue);

        TextView txt_title = dialog.findViewById(R.id.txt_title);
        txt_title.setText(context.getResources().getString(R.string.select_class));
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        TextView txt_done = dialog.findViewById(R.id.txt_done);
        // More than 10 classes fixes the container height at _350sdp. Otherwise the list is sized
        // to its rows.
        if (classList.size() > 10) {
            ll_main.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen._350sdp);
        } else {
            Utility.setCommonListViewHeightBasedOnChildren(lstv);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears every flag, then selects the first class whose name matches each
                // comma-separated part of txt_class, ignoring case. For example, "A,B" reselects
                // the first class named A and the first named B.
                String txt = txt_class.getText().toString();
                for (int i = 0; i < classList.size(); i++) {
                    classList.get(i).setSelect(false);
                }
                if (!txt.equals("")) {
                    if (txt.contains(",")) {
                        String arr[] = txt.split(",");
                        for (int i = 0; i < arr.length; i++) {
                            for (int j = 0; j < classList.size(); j++) {
                                if (arr[i].equalsIgnoreCase(classList.get(j).getName())) {
                                    classList.get(j).setSelect(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // When there is a single name with no comma, the loop has no break, so
                        // every class with that name is selected.
                        for (int i = 0; i < classList.size(); i++) {
                            if (txt.equalsIgnoreCase(classList.get(i).getName())) {
                                classList.get(i).setSelect(true);
                            }
                        }
                    }

                }
                dialog.dismiss();
            }
        });
        chbx_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the checkbox state to every class, then refreshes the rows to show it.
                for (int i = 0; i < classList.size(); i++) {
                    classList.get(i).setSelect(chbx_all.isChecked());
                }
                customSelectionAdapter.notifyDataSetChanged();

            }
        });
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Flips the tapped row, then checks all flags again so the "all" checkbox follows
                // the list.
                if (classList.get(position).isSelect()) {
                    classList.get(position).setSelect(false);
                } else {
                    classList.get(position).setSelect(true);
                }
                boolean isAllTrue = true;
                for (int i = 0; i < classList.size(); i++) {
                    Log.e("Tag -> ", classList.get(i).isSelect() + " " + i);
                    if (classList.get(i).isSelect()) {
                    } else {
                        isAllTrue = false;
                        break;
                    }
                }
                chbx_all.setChecked(isAllTrue);
                customSelectionAdapter.notifyDataSetChanged();
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and ids are joined with commas in list order, without a leading comma.
                // Choosing the classes with ids 4 and 7 gives class_id "4,7". Choosing none gives
                // "", which checkValidation rejects.
                String txt = "";
                class_id = "";
                for (int j = 0; j < classList.size(); j++) {
                    if (classList.get(j).isSelect()) {
                        if (txt.isEmpty()) {
                            txt += classList.get(j).getName();
                            class_id += classList.get(j).getId();

                        } else {
                            txt += "," + classList.get(j).getName();
                            class_id += "," + classList.get(j).getId();
                        }
                    }
                }
                txt_class.setText(txt);
                dialog.dismiss();
            }
        });
        // If show throws, the exception is printed and not passed on.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the upload thread, so it posts the dismiss and the toast to the UI thread.
     */
    private void runOnUiToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Utility.dismissProgressDialog(pd);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On the UI thread it resets the title, description and subject spinner, then shows the
     * success dialog.
     */
    private void runOnUiClearAllData(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                edt_tilte_hw.setText("");
                edt_description.setText("");
                spinner_student.setSelection(0);
                successAndBAck(msg);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which leaves through
     * Utility.gotoBack.
     */
    private void successAndBAck(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Utility.gotoBack(context);
            }
        });
        alertDialogBuilder.show();
    }

    private void getAllApiData() {
        // Starting offline shows the network form of the retry dialog with code 1, which reloads
        // the data.
        if (Utility.isNetworkAvailable(context)) {
            getTeacherInfo();
        } else
            errDialogTryAgain(1, true);

    }

    /**
     * Each object in the array is saved as the profile. The three shared lists are then reset to
     * just their placeholders and refilled from the "subject" and "class" arrays, so a retry does
     * not add duplicates. JSON errors are swallowed and leave whatever was added so far.
     * getStudentList runs once per array element.
     */
    private void getTeacherInfo() {
        pd = Utility.showProgressDialog(context);
        apiServer.getTeacherDetail(new APIResponseArray() {
            @Override
            public void onSuccessArray(JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        appPrefrece.setProfile(jsonObject);
                        GlobalAppConfiguration.subjectArrayList.clear();
                        GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_subject) + " ", ""));

                        GlobalAppConfiguration.classArrayList.clear();
                        GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_class) + " ", ""));

                        GlobalAppConfiguration.studentArrayList.clear();
                        GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("0", context.getResources().getString(R.string.select_student) + " ", ""));
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("subject");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                // A subject's name and its third field both take the "subject"
                                // value.
                                GlobalAppConfiguration.subjectArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("subject"), "" + jsonObject1.getString("subject")));
                            }
                            JSONArray jsonArray1 = jsonObject.getJSONArray("class");
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                GlobalAppConfiguration.classArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("id"), "" + jsonObject1.getString("class"), "" + jsonObject1.getString("class")));
                            }
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {

                    }
                    try {
                        getStudentList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.dismissProgressDialog(pd);
                    }
                }
                // An empty array never reaches getStudentList, which would otherwise dismiss the
                // dialog. The dialog is dismissed here instead, and the controls stay unfilled.
                if (array.length() == 0) {
                    Utility.dismissProgressDialog(pd);
                }

            }

            @Override
            public void onFailureArray(String message) {
                Utility.dismissProgressDialog(pd);
                errDialogTryAgain(1, false);
            }
        }, appPrefrece.getUserId());
    }


    /**
     * Adds each student to the shared student list, then setAllData fills this screen's controls.
     * A JSON error skips setAllData, but the progress dialog is still dismissed.
     */
    private void getStudentList() {
        try {
            apiServer.getStudentList(new APIResponseArray() {
                @Override
                public void onSuccessArray(JSONArray row_data) {

                    try {
                        for (int i = 0; i < row_data.length(); i++) {
                            JSONObject jsonObject1 = row_data.getJSONObject(i);
                            // The id is the roll number and the display name is "name surname".
                            // studentId, name, father_name and surname follow as separate fields.
                            GlobalAppConfiguration.studentArrayList.add(new ClassStudentCommonList("" + jsonObject1.getString("roll_number"), "" + jsonObject1.getString("name") + " " + jsonObject1.getString("surname"), "" + jsonObject1.getString("studentId"), "" + jsonObject1.getString("name"), "" + jsonObject1.getString("father_name"), "" + jsonObject1.getString("surname")));
                        }
                        setAllData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utility.dismissProgressDialog(pd);

                }

                @Override
                public void onFailureArray(String message) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(1, false);
                }
            }, appPrefrece.getUserId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * count selects what "try again" repeats: 1 reloads the teacher profile and lists, and 2
     * resends the homework. If the network is still down when the user retries, the dialog is
     * shown again with the network message.
     */
    public void errDialogTryAgain(final int count, boolean isNetwork) {
        // The OK button only closes the dialog. "Try again" checks the network again before
        // repeating the step chosen by count.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork) {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.network));
        } else {
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    if (count == 1) {
                        getTeacherInfo();
                    } else if (count == 2) {
                        addHomework();
                    }
                } else {
                    // While the network is still down, the dialog reappears with the network
                    // message and the same count. The user can keep retrying until the network
                    // returns or OK is chosen.
                    errDialogTryAgain(count, true);
                }
            }
        });
        // Called from the upload thread too, so the dialog is built and shown on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialogBuilder.show();
            }
        });
    }

}
