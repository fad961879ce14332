/*
 * Displays a single note read entirely from the launching intent. onCreate runs initialize,
 * setView, setData and setLitionar in that order because setData writes into the views that
 * setView looked up and uses the ImageLoader that initialize set up. The back icon and the system
 * back key both end in Utility.gotoBack.
 */
package com.elriLin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elriLin.R;
import com.elriLin.global.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one note, passed by NoteListActivity as its JSON text in the "data" extra. No network
 * call.
 */
public class NoteDetailActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageLoader imageLoader;
    ImageView imgv_back, imgv_media;
    TextView txt_title, txt_title_main, txt_desc_value, txt_cls_value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        initialize();
        setView();
        setData();
        setLitionar();
    }

    private void initialize() {
        context = NoteDetailActivity.this;
        Utility.crashLytics(context);
        Utility.setStatusColor(NoteDetailActivity.this);
        // The shared ImageLoader instance gets a default configuration here, before setData asks
        // it to show the note's picture.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        imgv_back = findViewById(R.id.imgv_back);
        imgv_media = findViewById(R.id.imgv_media);
        txt_title = findViewById(R.id.txt_title);
        txt_title_main = findViewById(R.id.txt_title_main);
        txt_desc_value = findViewById(R.id.txt_desc_value);
        txt_cls_value = findViewById(R.id.txt_cls_value);
    }

    /**
     * Same keys as NoteListAdapter; the date goes in the header, as RemarksDetailActivity does.
     */
    private void setData() {
        try {
            // Each field is read with getString, so a missing key stops setData at that point.
            // Views already filled keep their text, the rest keep the layout's text, and the
            // screen still opens.
            JSONObject note = new JSONObject(getIntent().getStringExtra("data"));
            txt_title.setText(Utility.setDateMainFormate(note.getString("note_date")));
            txt_title_main.setText(note.getString("title"));
            txt_desc_value.setText(note.getString("description"));
            // The class is the standard and the division joined by a dash, e.g. "5" and "A" give
            // "5 - A".
            txt_cls_value.setText(note.getString("standard") + " - " + note.getString("division"));
            // An empty note_media means no picture, and the image view then keeps the visibility
            // the layout gives it.
            if (!note.getString("note_media").equals("")) {
                imgv_media.setVisibility(View.VISIBLE);
                imageLoader.displayImage(note.getString("note_media"), imgv_media, Utility.getImageOptions());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    /**
     * Because super is not called, the default finish does not run; the system back key takes the
     * same Utility.gotoBack route as the back icon.
     */
    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }
}
