/*
 * Shows one local image file, whose path arrives in the "data" extra, in a zoomable view loaded
 * through Universal Image Loader. Back returns with Utility.gotoBack.
 */
package com.elriLin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elriLin.R;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;
import com.elriLin.widget.ZoomableImageView;

public class OpenDocActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    ImageLoader imageLoader;

    String filePath = "";

    ImageView imgv_back;
    ZoomableImageView imgv_zoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_doc);
        initialize();
        setView();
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

        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised with the default configuration each time this screen is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        imgv_zoom = findViewById(R.id.imgv_zoom);
    }

    private void setData() {
        filePath = getIntent().getStringExtra("data");
        imageLoader.displayImage("file://" + filePath, imgv_zoom);
    }

    private void setLitionar() {
        imgv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgv_back) {
            onBackPressed();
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

    /**
     * Drops any query string, takes the text after the last dot, cuts it at the first "%" or "/",
     * and lowercases it, returning null when there is no dot. For "a/b.PDF?x=1" this gives "pdf",
     * and for "dir.v2/file" the last dot lies in the folder name, giving "v2".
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

    private void setColor() {

    }

}
