/*
 * Collects static helpers that the app's screens call directly; apart from the two shared date
 * formats and the camera file, nothing is kept between calls. Date converters parse with one
 * format and format with the other, and they return their input unchanged when parsing fails. The
 * camera and file pickers start activities whose results come back to the calling activity's
 * onActivityResult, and the permission helpers answer in onRequestPermissionsResult. Several
 * helpers cast the given Context to Activity, so they need an Activity.
 */
package com.elriLin.global;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.elriLin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

/**
 * Static helpers shared by every screen: dialogs, navigation, dates, files, permissions and views.
 * Dates travel to the server as yyyy-MM-dd and are shown as dd-MM-yyyy.
 */
public class Utility {

    /** Server date form. Parsing also accepts the unpadded "y-M-d" and ignores a trailing time. */
    public static SimpleDateFormat inputFormate1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** Display date form, the same pattern as getCurrentDate1. */
    public static SimpleDateFormat inputFormate2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /** File the camera writes to; set by imgfrmcptr and read back in onActivityResult (102). */
    public static File camera;

    /**
     * Request code for showFileChooser; a screen's onActivityResult must compare against this
     * value to pick up the chosen file.
     */
    private static final int REQUEST_SELECT_FILE = 2;

    /*CRASH REPORTING AND STATUS BAR*/
    public static void crashLytics(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    public static void setStatusColor(Activity activity) {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default bar;
        // the translucent flag must be cleared and the bar-background flag added, or the colour is
        // not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.theme));
        }
    }

    /*NETWORK*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is treated as offline; a connected result means a
        // link exists, not that the server answers.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /*DIALOGS*/
    public static void errDialog(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        builder.setMessage(msg);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
        builder.show();
    }

    /** Static form: only shows the message; the screens have their own retrying variants. */
    public static void errDialogTryAgain(String msg, Context context) {
        errDialog(msg, context);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        // Not cancelable, so the user cannot close it; the caller keeps the returned dialog and
        // must pass it to dismissProgressDialog.
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    /** Null-safe; posts the dismiss to the main thread when called from a worker thread. */
    public static void dismissProgressDialog(final ProgressDialog pd) {
        if (pd == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the main thread, where the looper check passes and
                    // the dismiss runs.
                    dismissProgressDialog(pd);
                }
            });
            return;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    /*NAVIGATION*/
    public static void gotoNext(Context context, Class<?> cls) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        activity.startActivity(new Intent(activity, cls));
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /** Finishes the activity (some callers have already called super.onBackPressed()). */
    public static void gotoBack(Context context) {
        Activity activity = (Activity) context;
        // The isFinishing check keeps finish from running a second time when the caller has
        // already started finishing; the transition is still overridden so closing uses the same
        // animations as gotoNext.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /*DATES*/
    /** Today in server form, yyyy-MM-dd. */
    public static String getCurrentDate() {
        return inputFormate1.format(new Date());
    }

    /** Today in display form, dd-MM-yyyy. */
    public static String getCurrentDate1() {
        return inputFormate2.format(new Date());
    }

    /** Server date (time part allowed) or picker "y-M-d" to dd-MM-yyyy; unparseable text is returned as is. */
    public static String setDateMainFormate(String date) {
        try {
            // Parses with inputFormate1 and formats with inputFormate2, so the year moves from
            // first to last and month and day come out zero-padded.
            return inputFormate2.format(inputFormate1.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Picker "y-M-d" to yyyy-MM-dd. */
    public static String setDateFromCalDialog(String date) {
        try {
            // Parsing and formatting with the same pattern only normalizes the text: a
            // single-digit month 3 and day 5 come back as 03 and 05.
            return inputFormate1.format(inputFormate1.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Display dd-MM-yyyy to yyyy-MM-dd. */
    public static String setDateMainFormateReverse(String date) {
        try {
            return inputFormate1.format(inputFormate2.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Leave length counting both days, with the unit word, e.g. "3 day". */
    public static String dateDiffrence(Context context, String dateFrom, String dateTo) {
        try {
            long diff = inputFormate1.parse(dateTo).getTime() - inputFormate1.parse(dateFrom).getTime();
            // Rounding to whole days lets a 23- or 25-hour span across a daylight-saving change
            // count as one day, and adding 1 counts both ends: the 3rd to the 5th is 2 days of
            // millis, rounds to 2, and gives 3.
            long days = Math.round(diff / (double) DateUtils.DAY_IN_MILLIS) + 1;
            return days + " " + context.getString(R.string.day);
        } catch (ParseException e) {
            // Either date unparseable gives an empty string rather than a count.
            return "";
        }
    }

    /** Relative text such as "5 minutes ago" for a "yyyy-MM-dd HH:mm:ss" time. */
    public static String getUserTimeAgo(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time);
            // Compares against the current clock with a minimum resolution of one minute; text
            // that does not match the pattern is returned unchanged.
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return time;
        }
    }

    /*APP AND DEVICE*/
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** versionName with the dots removed, e.g. "1.2.3" gives 123. */
    public static int getVersionNameInteger(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return Integer.parseInt(versionName.replace(".", ""));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Opens the app's store page, in the market app if present, otherwise in the browser. */
    public static void rateApp(Context context) {
        try {
            // The market: scheme needs a store app; without one startActivity throws
            // ActivityNotFoundException and the web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /*FILES AND MEDIA*/
    /** App storage root without a trailing slash; needs no storage permission. */
    public static String getAppPath() {
        GlobalAppConfiguration app = GlobalAppConfiguration.getInstance();
        File dir = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so internal files
        // storage is used then.
        if (dir == null) {
            dir = app.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Text after the last '/', the same name the lesson re-upload looks for. */
    public static String getFileNameFromUrl(String url) {
        // With no '/' lastIndexOf gives -1, so the whole string is returned; a trailing '/' gives
        // an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Local path for a picked Uri: the path of a file: Uri, the DATA column of a content: Uri, or
     * else a copy of the content under getAppPath(). Null if the copy fails.
     */
    public static String getRealPathFromURI(Context context, Uri uri) throws URISyntaxException {
        // A file: Uri already holds the path, so no query or copy is done.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider has no such column; then the
                    // display name is read to name the copy.
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex != -1 && cursor.getString(dataIndex) != null) {
                        return cursor.getString(dataIndex);
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        name = cursor.getString(nameIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null) {
            // Wrapping the last segment in File and taking getName drops any directory part it
            // carries, so the copy lands directly in the app folder; with no segment a timestamp
            // name is used.
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file_" + System.currentTimeMillis();
        }
        // A file of the same name already in the app folder is overwritten by FileOutputStream.
        File out = new File(getAppPath(), name);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            output = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Both streams are closed here on success, early return and failure alike; a close
                // error is ignored because the returned path or null is already decided.
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Starts the camera for result 102, writing to a new jpg held in camera. */
    public static void imgfrmcptr(Context context) {
        // The timestamp gives each capture a new name, and the field keeps the File so
        // onActivityResult can read the picture from it.
        camera = new File(getAppPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match a FileProvider declared in the manifest, and the grant
        // flags let the camera app write to the content Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.elriLin.provider", camera));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, GlobalAppConfiguration.RESULT_TAKE);
    }

    /** Any openable file, for result 2. */
    public static void showFileChooser(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choice to content that can
        // be opened as a stream, as getRealPathFromURI needs.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    /*PERMISSIONS*/
    /** True when camera, storage and call are all granted; otherwise requests the missing ones (1005). */
    public static boolean checkAndRequestPermissions(Context context) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked separately so only the missing ones are requested below.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous: false here means the answer is pending, and the outcome
        // arrives in the activity's onRequestPermissionsResult under this request code.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]),
                GlobalAppConfiguration.REQUEST_PERMISSION_CAM_STORAGE);
        return false;
    }

    public static boolean checkIfAlreadyCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestForCameraPermission(Context context) {
        // Uses the same request code as checkAndRequestPermissions, so the result callback cannot
        // tell which helper asked and must check the returned permission names.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                GlobalAppConfiguration.REQUEST_PERMISSION_CAM_STORAGE);
    }

    /*VIEWS*/
    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Sets the list's height to the sum of its rows and dividers, for lists inside a scroll view. */
    public static void setCommonListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the width is 0, so rows are measured without a width limit; once
        // laid out they wrap to the list's real width.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so every
            // row is measured, including ones off screen.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: for 3 rows of 40 px and a 2 px divider the height is 120
        // + 2 * 2 = 124; an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Makes the view VISIBLE and animates its height from 0 to targetHeight. */
    public static void expand(final View view, final int targetHeight) {
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame keeps the height at least 1 px; for targetHeight 200 at
                // interpolatedTime 0.5 it is 100, and the final frame sets exactly 200 so rounding
                // down never leaves it short.
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : Math.max((int) (targetHeight * interpolatedTime), 1);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Runs 300 ms; willChangeBounds returning true tells the framework the view's size changes
        // during the animation.
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /** Animates the view's height to 0, then sets it GONE. */
    public static void collapse(final View view) {
        // The measured height from the last layout is the start value, so the view must have been
        // laid out before collapsing.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame only hides the view, leaving the layout height from the frame
                // before, which expand sets again; for an initialHeight of 200 at interpolatedTime
                // 0.25 the height is 200 - 50 = 150.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /*IMAGE OPTIONS*/
    public static DisplayImageOptions getProfileImageOptions() {
        // Every state shows the same user placeholder, and loaded images are cached in memory and
        // on disk so repeated loads of one URL can be served from cache.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_fill)
                .showImageForEmptyUri(R.drawable.user_fill)
                .showImageOnFail(R.drawable.user_fill)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions getImageOptions() {
        // Same caching as the profile options, with a generic placeholder for loading, empty and
        // failed images.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
