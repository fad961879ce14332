/*
 * Shows a horizontal strip of images chosen for a lesson, each with a delete button, using a
 * shared Universal Image Loader instance for thumbnails. Deleting asks for confirmation first. If
 * the image path contains "http", the image is treated as already uploaded: a progress dialog is
 * shown and APIServer.deleteLessonImage is called, and the row is removed only when that call
 * succeeds. Any other path is removed from the list at once. The adapter edits the caller's list
 * in place, and the pd field holds the dialog for the request in progress.
 */
package com.elriLin.adaptor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elriLin.R;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.AddImageListingData;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddImageListingAdapter extends RecyclerView.Adapter<AddImageListingAdapter.HorizontalViewHolder> {

    Context context;
    /**
     * Public and edited in place by the delete paths, so whoever passed this list in sees the
     * removals in the same object.
     */
    public ArrayList<AddImageListingData> list;
    ImageLoader imageLoader;
    APIServer apiServer;
    ProgressDialog pd;
    /**
     * Only the three-argument constructor sets this; with the two-argument constructor it stays
     * null and is still passed to deleteImage.
     */
    String lessonId;

    public AddImageListingAdapter(Context context, ArrayList<AddImageListingData> list) {
        this.list = list;
        this.context = context;
        initialize();
    }

    public AddImageListingAdapter(Context context, ArrayList<AddImageListingData> list, String lessonId) {
        this.list = list;
        this.lessonId = lessonId;
        this.context = context;
        initialize();
    }

    /**
     * Called only after context is assigned, because both the default loader configuration and
     * APIServer are built from it.
     */
    private void initialize() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        apiServer = new APIServer(context);
    }

    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_image_listing, parent, false);
        return new HorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, int position) {
        setData(holder, position);
        setColor(holder);
    }

    public void setData(final HorizontalViewHolder holder, final int position) {
        // The thumbnail comes from getImgLoad, while the delete logic reads getImgPath, so the two
        // fields can differ. All loading callbacks are empty.
        imageLoader.displayImage((list.get(position).getImgLoad()), holder.imgv_prop, Utility.getImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });


        // The position is captured when the row is bound. It stays correct only because every
        // removal calls notifyDataSetChanged, which rebinds all rows.
        holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultDialogWithYesNo("Are you sure?", context, position);
            }
        });

        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        ImageView imgv_prop, imgv_delete;
        LinearLayout ll_main;


        public HorizontalViewHolder(final View view) {
            super(view);

            imgv_prop = (ImageView) view.findViewById(R.id.imgv_prop);
            imgv_delete = (ImageView) view.findViewById(R.id.imgv_delete);
            ll_main=(LinearLayout)view.findViewById(R.id.ll_main);
        }
    }

    /**
     * Called on every bind but has an empty body, so rows get no extra styling.
     */
    public void setColor(HorizontalViewHolder holder) {
    }

    public void defaultDialogWithYesNo(String msg, Context context, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!");
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // This is a substring test anywhere in the path, not a prefix check.
                if (list.get(position).getImgPath().contains("http")) {
                    dialog.cancel();
                    // Only the part after the last '/' is sent, so a path ending in
                    // .../uploads/pic1.jpg sends "pic1.jpg". A path with no '/' gives lastIndexOf
                    // -1, and the whole string is sent.
                    String name = list.get(position).getImgPath();
                    deleteImage(lessonId, name.substring(name.lastIndexOf('/') + 1), position);
                } else {
                    // A local image that was never uploaded needs no server call, so it is dropped
                    // and the list is redrawn at once.
                    list.remove(position);
                    notifyDataSetChanged();
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The lessonName parameter actually receives the image file name taken from the path.
     */
    private void deleteImage(String lessonId, String lessonName, final int position) {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteLessonImage(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                // The row disappears only after the server confirms. On failure the dialog closes
                // and the item stays in the list.
                list.remove(position);
                notifyDataSetChanged();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String response) {
                Utility.dismissProgressDialog(pd);
            }
        }, lessonId, lessonName);
    }
}
