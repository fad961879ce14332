/*
 * Application subclass that records itself as a static singleton when the process starts and sets
 * up the Universal Image Loader once for all later image requests. Its other members are static
 * constants, plain ArrayLists and boolean flags with no locking, so they live for the whole
 * process and any code can read or change them. getInstance returns null until onCreate has run.
 */
package com.elriLin.global;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elriLin.model.AddImageListingData;
import com.elriLin.model.ClassStudentCommonList;
import com.elriLin.model.MenuData;

import java.util.ArrayList;

public class GlobalAppConfiguration extends Application{

    /**
     * Assigned in onCreate; static so getInstance can reach the running Application without a
     * Context.
     */
    private static GlobalAppConfiguration appInstance;

    /**
     * Holds the Application itself, set in onCreate; it is an instance field, not static like the
     * rest.
     */
    Context context;
    /**
     * Shared mutable list: a change made by one caller is seen by every other reader for the rest
     * of the process.
     */
    public static ArrayList<MenuData> menuDataList = new ArrayList<>();
    public static final String TOPIC_GLOBAL = "global";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String SHARED_PREF = "ah_firebase";
    public static String auth = "simplerestapi";
    public static String client = "frontend-client";
    public static final int RESULT_TAKE = 102;
    public static final int RESULT_GALLARY = 103;
    public static final int REQUEST_PERMISSION_CAM_STORAGE = 1005;

    public static boolean is_teacher= true;
    public static final int REQUEST_STORAGE = 101;

    /**
     * These flags persist across screens for the process lifetime; nothing here resets them, so
     * callers must.
     */
    public static  boolean isCourseListApicall = false;
    public static  boolean isCourseDetailApicall = false;

    /**
     * Each list is created once at class load and never replaced here, so callers refill them by
     * mutating in place.
     */
    public static ArrayList<ClassStudentCommonList> classArrayList = new ArrayList<>();
    public static ArrayList<ClassStudentCommonList> studentArrayList = new ArrayList<>();
    public static ArrayList<ClassStudentCommonList> subjectArrayList = new ArrayList<>();

    public static ArrayList<AddImageListingData> addImageListingDataArrayList = new ArrayList<>();

    /**
     * synchronized only guards this read; the result is null if called before onCreate assigns
     * appInstance.
     */
    public  static synchronized GlobalAppConfiguration getInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this;
        // The loader setup below runs once per process: disk files are named by MD5 hashes, only
        // one size of each image is kept in the memory cache, tasks run last-in-first-out so the
        // newest request loads first, and 52428800 bytes is 50 × 1024 × 1024.
        appInstance = this;

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(GlobalAppConfiguration.this)
                // Sets the priority of the image loading threads
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                // Disk cache limited to 50 MB
                .diskCacheSize(52428800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
    }
}
