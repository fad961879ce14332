/*
 * Shows one homework item received in the intent extra "data", loads the list of students who have
 * or have not viewed it, and lets the user download or open its attached file. onCreate runs
 * initialize, setView, setData, setLitionar and setColor in that order, because each step uses
 * fields filled by the one before. The student rows live in arrayListMain, which the adapter shows
 * and getStudentList refills in place. The isFirst flag keeps the first load from expanding the
 * list, while later loads slide it up. Downloads go through DownloadTask into the app's Homework
 * folder, and the text of txt_dwnld records whether a tap downloads or opens the file.
 */
package com.elriLin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriLin.R;
import com.elriLin.adaptor.StudentListSmallAdapter;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;
import com.elriLin.model.JsonDataList;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the back icon, the download/view label and the list toggle, telling
 * them apart by comparing the clicked view with each field.
 */
public class HomeWorkCoreDetailActivity extends BaseActivity implements View.OnClickListener {
    AppPrefrece appPrefrece;
    APIServer apiServer;
    Context context;

    StudentListSmallAdapter studentListAdapter;
    /**
     * Handed to the adapter in setData and afterwards only cleared and refilled, never reassigned,
     * so the activity and the adapter keep working on the same list object.
     */
    ArrayList<JsonDataList> arrayListMain = new ArrayList<>();
    /**
     * Read from the intent in initialize; setData, getStudentList, the download and viewFile all
     * read it, so it must be set before setData runs.
     */
    Homework homework;

    TextView txt_title_main;
    TextView txt_date_title;

    TextView txt_cls_title;
    TextView txt_gvnby_title;

    TextView txt_date_value;
    TextView txt_desc_title;
    TextView txt_desc_value;
    TextView txt_cls_value;
    TextView txt_gvnby_value;
    TextView txt_sub_value;
    TextView txt_sub_title;

    TextView txt_dwnld;
    TextView txt_file_name;

    TextView txt_student_count_h;
    TextView txt_unview_count_h;
    TextView txt_view_count_h;
    ImageView imgv_back;
    ImageView imgv_tick_h;
    ImageView imgv_untick_h;
    ImageView imgv_date_icon;

    View view_black;
    LinearLayout ll_main;
    LinearLayout ll_dwnld;
    LinearLayout ll_view;
    LinearLayout ll_main_bottom;

    ListView lst_student;

    /**
     * Progress dialog for the student-list request; each call to getStudentList replaces it with a
     * new one.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_core_detail);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

        // Without a network the first load is skipped and the retry dialog opens with the network
        // message instead of the server message.
        if (Utility.isNetworkAvailable(context)) {
            getStudentList();
        } else {
            errDialogTryAgain(0, true);
        }
    }

    /**
     * Stays true until the first list response or parse error arrives. That first result fills the
     * list without expanding it, and every later result calls slideUp.
     */
    boolean isFirst = true;

    private void initialize() {
        context = this;
        Utility.crashLytics(context);
        Utility.setStatusColor(this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // If the extra is missing, homework is null and setData fails on its first getter call.
        homework = (Homework) getIntent().getSerializableExtra("data");
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        imgv_tick_h = findViewById(R.id.imgv_tick_h);
        imgv_untick_h = findViewById(R.id.imgv_untick_h);
        imgv_date_icon = findViewById(R.id.imgv_date_icon);

        ll_main = findViewById(R.id.ll_main);
        ll_dwnld = findViewById(R.id.ll_dwnld);
        ll_view = findViewById(R.id.ll_view);
        ll_main_bottom = findViewById(R.id.ll_main_bottom);

        txt_title_main = findViewById(R.id.txt_title_main);
        txt_date_title = findViewById(R.id.txt_date_title);
        txt_date_value = findViewById(R.id.txt_date_value);
        txt_desc_title = findViewById(R.id.txt_desc_title);
        txt_desc_value = findViewById(R.id.txt_desc_value);
        txt_dwnld = findViewById(R.id.txt_dwnld);
        txt_file_name = findViewById(R.id.txt_file_name);
        txt_sub_title = findViewById(R.id.txt_sub_title);
        txt_sub_value = findViewById(R.id.txt_sub_value);
        txt_cls_value = findViewById(R.id.txt_cls_value);
        txt_cls_title = findViewById(R.id.txt_cls_title);
        txt_gvnby_value = findViewById(R.id.txt_gvnby_value);
        txt_gvnby_title = findViewById(R.id.txt_gvnby_title);
        txt_student_count_h = findViewById(R.id.txt_student_count_h);
        txt_view_count_h = findViewById(R.id.txt_view_count_h);
        txt_unview_count_h = findViewById(R.id.txt_unview_count_h);

        lst_student = findViewById(R.id.lst_student);
        view_black = findViewById(R.id.view_black);
    }


    private void setData() {
        txt_title_main.setText(homework.getTitle());
        txt_date_value.setText(Utility.setDateMainFormate(homework.getDate()));
        txt_desc_value.setText(homework.getDescription());
        txt_sub_value.setText(homework.getSubject());
        txt_cls_value.setText(homework.getCls());
        txt_gvnby_value.setText(homework.getGvnBy());
        lst_student.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        studentListAdapter = new StudentListSmallAdapter(context, arrayListMain);
        lst_student.setAdapter(studentListAdapter);

        // An empty image string means the homework has no attachment, so the download row is
        // hidden.
        if (homework.getImage().equalsIgnoreCase("")) {
            ll_dwnld.setVisibility(View.GONE);
        } else {
            ll_dwnld.setVisibility(View.VISIBLE);
        }

        // The local copy path is the app path plus "/Homework/" plus the file name taken from the
        // URL. DownloadTask and viewFile build the same path, so all three must change together.
        // The label chosen here is what onClick compares against to decide between downloading and
        // viewing.
        File files = new File(Utility.getAppPath() + "/Homework/" + Utility.getFileNameFromUrl(homework.getImage()));
        if (files.exists()) {
            txt_dwnld.setText(context.getResources().getString(R.string.View));
        } else {
            txt_dwnld.setText(context.getResources().getString(R.string.dowenload));
        }
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
        txt_dwnld.setOnClickListener(this);
        ll_view.setOnClickListener(this);
        view_black.setOnClickListener(this);
    }

    private void setColor() {
        imgv_date_icon.setColorFilter(context.getResources().getColor(R.color.greay_image));
        imgv_untick_h.setColorFilter(context.getResources().getColor(R.color.greay_image));
        imgv_tick_h.setColorFilter(context.getResources().getColor(R.color.online_font));
    }


    /**
     * Shows a progress dialog, asks the server for the view status of this homework by its id, and
     * on success fills the counters and the list rows.
     */
    private void getStudentList() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.getViewHomework(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        arrayListMain.clear();
                        // Expects data.student_detail as an array of rows and data.homework
                        // holding count, read and unread; a missing key throws JSONException and
                        // lands in the catch below.
                        JSONArray jsonArry = response.getJSONObject("data").getJSONArray("student_detail");
                        JSONObject jsonObject = response.getJSONObject("data").getJSONObject("homework");
                        // A count of 0 or 1 takes the singular word, so 1 shows "1 Student"; a
                        // count of 5 takes the plural and shows "5 Students".
                        if (jsonObject.getInt("count") <= 1) {
                            txt_student_count_h.setText(jsonObject.getInt("count") + " " + context.getString(R.string.Student));
                        } else {
                            txt_student_count_h.setText(jsonObject.getInt("count") + " " + context.getString(R.string.Students));
                        }
                        txt_view_count_h.setText(jsonObject.getInt("read") + "");
                        txt_unview_count_h.setText(jsonObject.getInt("unread") + "");

                        for (int i = 0; i < jsonArry.length(); i++) {
                            // Each row keeps the raw student object together with a relative time
                            // text worked out from its "time" string.
                            arrayListMain.add(new JsonDataList(jsonArry.getJSONObject(i), Utility.getUserTimeAgo(jsonArry.getJSONObject(i).getString("time"))));
                        }
                        studentListAdapter.notifyDataSetChanged();
                        Utility.dismissProgressDialog(pd);
                        // On the load started by onCreate, isFirst only flips to false. On a
                        // reload started by a tap it is already false, so the list expands.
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
                        errDialogTryAgain(0, false);
                    }
                }

                @Override
                public void onFailure(String ex) {
                    Utility.dismissProgressDialog(pd);
                    errDialogTryAgain(0, false);
                }
            }, homework.getId());
        } catch (Exception e) {
            Utility.dismissProgressDialog(pd);
        }
    }

    /**
     * Expands the list to the _370sdp dimension and shows the overlay 300 ms later, so a tap on
     * the overlay can close the list.
     */
    public void slideUp() {
        Utility.expand(lst_student, (int) context.getResources().getDimension(R.dimen._370sdp));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_black.setVisibility(View.VISIBLE);

            }
        }, 300);
    }

    /**
     * Collapses the list and hides the overlay at once, with no delay, unlike slideUp.
     */
    public void slideDown() {
        Utility.collapse(lst_student);
        view_black.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == imgv_back) {
            onBackPressed();
        } else if (v == txt_dwnld) {
            // The label text is the only record of whether the file exists locally. If
            // checkAndRequestPermissions returns false, this tap does nothing and the user must
            // tap again to start the download.
            if (txt_dwnld.getText().toString().equals(context.getResources().getString(R.string.dowenload))) {
                if (Utility.checkAndRequestPermissions(context)) {
                    dowenload();
                }
            } else {
                viewFile();
            }
        } else if (v == ll_view || v == view_black) {
            // A visible list is collapsed. Otherwise the list is fetched again from the server,
            // and it expands only when that response arrives.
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

    /**
     * Dialog for the file download. It is built in dowenload and then shown, updated and dismissed
     * by DownloadTask's callbacks, so it must exist before the task starts.
     */
    ProgressDialog mProgressDialog;

    private void dowenload() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.dowenload));
        // Stays indeterminate until the first progress update, and stays so for the whole download
        // if the server gives no length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // execute this when the downloader must be fired
        final DownloadTask downloadTask = new DownloadTask(context);
        // execute runs onPreExecute at once on the main thread and shows the dialog. The cancel
        // listener set just after still applies before any tap can be handled, because both run on
        // the main thread.
        downloadTask.execute(homework.getImage());

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling sets the task's cancelled flag. The read loop checks that flag,
                // closes both streams and deletes the partial file.
                downloadTask.cancel(true); //cancel the task
            }
        });
    }

    /**
     * A non-static inner class, so it can reach mProgressDialog, homework and txt_dwnld. It
     * returns null on success or an error text on failure.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Same path as the one checked in setData, so a finished download turns the label into
            // View on the next screen visit.
            String path = Utility.getAppPath() + "/Homework/" + Utility.getFileNameFromUrl(sUrl[0]);
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returns before the output file is opened, so no file is created for an error
                    // response.
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Creates the Homework folder if it is missing, because FileOutputStream cannot
                // create parent folders.
                File f = new File(Utility.getAppPath() + "/Homework");
                if (!f.exists()) {
                    f.mkdirs();
                }
                output = new FileOutputStream(path);

                // Copies the body in 4096-byte chunks, writing each chunk straight to the file.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while (((count = input.read(data)) != -1)) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        output.close();
                        new File(path).delete();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // With a known length of 8192 and 2048 bytes read, this publishes 25. The
                        // long multiply avoids int overflow on large files.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A part written before the failure is removed, so the file is not taken as downloaded.
                if (output != null)
                    new File(path).delete();
                // The exception's text becomes the message shown in the error toast.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                // The finally block runs on every path, including the early returns, so the
                // streams are closed and the connection is released each time.
                if (connection != null)
                    connection.disconnect();
            }
            // Null tells onPostExecute that the download finished.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            // The maximum is fixed at 100 because doInBackground already reports progress as a
            // percentage.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls onCancelled instead of this method after a cancel, so this runs only
            // for downloads that ended on their own.
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                URL url = null;
                try {
                    url = new URL(homework.getImage());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Switching the label to View makes the next tap on it open the file instead of
                // downloading it again.
                txt_dwnld.setText(context.getResources().getString(R.string.View));
                txt_file_name.setText(Utility.getFileNameFromUrl(url.toString()));
            }

        }
    }

    /**
     * Images, judged by their extension, open in OpenDocActivity using the local path. Other files
     * load from the remote URL in a WebView that replaces the whole screen. Any exception is only
     * printed.
     */
    public void viewFile() {
        try {
            String path = Utility.getAppPath() + "/Homework/" + Utility.getFileNameFromUrl(homework.getImage());
            String extension = fileExt(path);
            // For example, a local path ending in "sheet.PNG" gives the extension "png" and goes
            // to the image screen, while "notes.pdf" goes to the WebView.
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
                Intent intent = new Intent(this, OpenDocActivity.class);
                intent.putExtra("data", path);
                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else {
                WebView mWebView = new WebView(context);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setSupportZoom(true);
                // Loads the remote file through an online document viewer rather than the
                // downloaded copy, so this branch needs a network connection.
                mWebView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + homework.getImage());
                setContentView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any query string, takes the text after the last dot and cuts it at the first % or /,
     * then lowercases it. "a/b.pdf?x=1" gives "pdf", "c.JPG%20x" gives "jpg", and a path with no
     * dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }


    /**
     * Modal alert with OK and Try Again; Try Again reloads when the network is back and otherwise
     * shows the dialog again with the network message, so the user can retry any number of times.
     */
    public void errDialogTryAgain(final int tag, final boolean isNetwork) {
        // Not cancelable, so the user must pick one of the two buttons to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        if (isNetwork) {
            builder.setMessage(context.getResources().getString(R.string.network));
        } else {
            builder.setMessage(context.getResources().getString(R.string.try_again_server));
        }
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only closes the dialog and leaves the screen as it is, with no reload.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Checks the network again at tap time, so a retry works once the connection is
                // back.
                if (Utility.isNetworkAvailable(context)) {
                    getStudentList();
                } else {
                    errDialogTryAgain(tag, true);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
