/*
 * Shows the logo and background image for two seconds, then opens the next screen and finishes
 * itself. A single Handler holds the delayed move, and onDestroy clears it so nothing launches
 * after the activity is gone.
 */
package com.elriLin.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity {

    Context context;
    ImageView imgv_logo, page_bag;
    /**
     * Delay in milliseconds before leaving, so 2000 gives a two-second splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private final Handler handler = new Handler();
    APIServer apiServer;
    AppPrefrece appPrefrece;
    DisplayImageOptions displayImageOptionsPageBag, displayImageOptionsLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started first, before any other setup in onCreate.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize(){
        context = SplashActivity.this;
        Utility.setStatusColor(SplashActivity.this);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
        // Each option set uses the same drawable for an empty URI, for loading and for failure, so
        // the view shows that image whatever happens; RGB_565 stores pixels without alpha.
        displayImageOptionsPageBag = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.page_bag)
                .showImageOnLoading(R.drawable.page_bag).showImageOnFail(R.drawable.page_bag).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        displayImageOptionsLogo = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.epupils_icon)
                .showImageOnLoading(R.drawable.epupils_icon).showImageOnFail(R.drawable.epupils_icon).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    private void setView(){
        imgv_logo = (ImageView) findViewById(R.id.imgv_logo);
        page_bag = (ImageView) findViewById(R.id.page_bag);
    }

    private void setData(){
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.epupils_icon, imgv_logo, displayImageOptionsLogo);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.page_bag, page_bag, displayImageOptionsPageBag);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored login flag chooses the target: true opens LoginActivity and false
                // opens MainActivity.
                if(appPrefrece.getLogin()){
                    Utility.gotoNext(context, LoginActivity.class);
                }else{
                    Utility.gotoNext(context, MainActivity.class);
                }
                // Finishing takes the splash off the back stack.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Leaving the splash (back) drops the pending move to the next screen. */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setColor(){

    }

    private void setLitionar(){

    }
}
