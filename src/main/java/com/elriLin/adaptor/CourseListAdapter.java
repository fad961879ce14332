/*
 * Binds a list of course entries to a flat list view. Each JsonDataList supplies the course fields
 * through getJsonObject() and the class text through getValue(). A row shows the title, the first
 * teacher's name, the subject, and the chapter and lesson counts, hiding a count and its label
 * when it is zero. Edit and add-chapter buttons start other activities with the course JSON or id.
 * Delete goes through a confirmation dialog, a network check and an APIServer call, and on success
 * the row is removed locally. Click handlers cast the context to Activity.
 */
package com.elriLin.adaptor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.activity.AddChapterActivity;
import com.elriLin.activity.CourseUpdateActivity;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.Utility;
import com.elriLin.model.JsonDataList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter {
    Context context;
    /**
     * Course entries. The reference is kept as given, so a successful delete also removes the
     * entry from the caller's list.
     */
    ArrayList<JsonDataList> list;
    ImageLoader imageLoader;
    APIServer apiServer;
    /**
     * Progress dialog of the latest delete request, replaced on each new request.
     */
    ProgressDialog pd;

    public CourseListAdapter(Context context, ArrayList<JsonDataList> list) {
        this.context = context;
        this.list = list;
        initialize();
    }

    /**
     * Gets the shared ImageLoader instance and builds an APIServer on this adapter's context.
     */
    private void initialize() {
        imageLoader = ImageLoader.getInstance();
        apiServer = new APIServer(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, matching getItem's indexing.
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        Holder h;
        // A null convert view means a new row: inflate it and cache its views in a holder tag.
        // Recycled rows reuse that holder.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            h = new Holder();
            v = inflater.inflate(R.layout.row_course_list, null);
            setView(v, h);
            v.setTag(h);
        } else {
            h = (Holder) v.getTag();
        }
        setData(h, position);
        return v;
    }

    private void setView(View v, Holder h) {
        h.txt_title = (TextView) v.findViewById(R.id.txt_title);
        h.txt_teacher = (TextView) v.findViewById(R.id.txt_teacher);
        h.txt_class = (TextView) v.findViewById(R.id.txt_class);
        h.txt_chapter = (TextView) v.findViewById(R.id.txt_chapter);
        h.txt_lession = (TextView) v.findViewById(R.id.txt_lession);
        h.imgv_edit = (ImageView) v.findViewById(R.id.imgv_edit);
        h.imgv_delete = (ImageView) v.findViewById(R.id.imgv_delete);
        h.ll_add_chapter = (LinearLayout) v.findViewById(R.id.ll_add_chapter);
        h.img_bg = (ImageView) v.findViewById(R.id.img_bg);
        h.txt_subject = (TextView) v.findViewById(R.id.txt_subject);
        h.txt_chapter_title = (TextView) v.findViewById(R.id.txt_chapter_title);
        h.txt_lession_title = (TextView) v.findViewById(R.id.txt_lession_title);
    }

    private void setData(Holder h, final int position) {
        h.imgv_edit.setColorFilter(context.getResources().getColor(R.color.theme));
        h.img_bg.setColorFilter(context.getResources().getColor(R.color.theme));
        try {
            h.txt_title.setText(list.get(position).getJsonObject().getString("title"));
            // Only the first element of "teacherRecord" is shown. An empty or missing array
            // throws, and the remaining fields keep the recycled row's old values.
            h.txt_teacher.setText(list.get(position).getJsonObject().getJSONArray("teacherRecord").getJSONObject(0).getString("name"));
            h.txt_class.setText(list.get(position).getValue());
            h.txt_subject.setText(list.get(position).getJsonObject().getString("subjectName"));
            // INVISIBLE rather than GONE keeps the space, so rows with and without chapters keep
            // the same layout.
            if (list.get(position).getJsonObject().getInt("totalChapter") == 0) {
                h.txt_chapter.setVisibility(View.INVISIBLE);
                h.txt_chapter_title.setVisibility(View.INVISIBLE);
            } else {
                h.txt_chapter.setVisibility(View.VISIBLE);
                h.txt_chapter_title.setVisibility(View.VISIBLE);
                h.txt_chapter.setText("" + list.get(position).getJsonObject().getInt("totalChapter"));
                // As with lessons, only counts above 1 use the plural label; exactly 1 uses
                // "Chapter".
                if (list.get(position).getJsonObject().getInt("totalChapter") > 1) {
                    h.txt_chapter_title.setText(context.getResources().getString(R.string.Chapters));
                } else {
                    h.txt_chapter_title.setText(context.getResources().getString(R.string.Chapter));
                }
            }
            // The lesson count is read from the key "totalLession", not "totalLesson".
            if (list.get(position).getJsonObject().getInt("totalLession") == 0) {
                h.txt_lession.setVisibility(View.INVISIBLE);
                h.txt_lession_title.setVisibility(View.INVISIBLE);
            } else {
                h.txt_lession.setVisibility(View.VISIBLE);
                h.txt_lession_title.setVisibility(View.VISIBLE);
                h.txt_lession.setText("" + list.get(position).getJsonObject().getInt("totalLession"));
                if (list.get(position).getJsonObject().getInt("totalLession") > 1) {
                    h.txt_lession_title.setText(context.getResources().getString(R.string.Lessons));
                } else {
                    h.txt_lession_title.setText(context.getResources().getString(R.string.Lesson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Listeners are recreated on every bind, capturing the current position so a recycled row
        // acts on the course it now shows.
        h.imgv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CourseUpdateActivity.class);
                // No try block is needed here: getJsonObject() and toString() do not throw the
                // checked JSONException.
                i.putExtra("data", list.get(position).getJsonObject().toString());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        h.imgv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialogDelete(list.get(position).getJsonObject().getString("id"), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        h.ll_add_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AddChapterActivity.class);
                try {
                    // The add-chapter screen gets the course id under the extra name "id".
                    i.putExtra("id", list.get(position).getJsonObject().getString("id"));
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a confirmation that cannot be dismissed by back or an outside tap. Only "yes" with a
     * network connection reaches deleteCourse.
     */
    public void dialogDelete(final String id, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.AreYouSureDelete));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id1) {
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    deleteCourse(id, position);
                } else {
                    // When offline, an error dialog is shown and the course stays in the list.
                    Utility.errDialog(context.getString(R.string.network), context);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Unlike the chapter and lesson deletes, only the course id is sent, with no user id. On
     * success the entry at the position captured at bind time is removed and the list redrawn.
     */
    private void deleteCourse(String id, final int position) {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteCourse(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                list.remove(position);
                notifyDataSetChanged();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String message) {
                // On failure nothing changes except closing the progress dialog.
                Utility.dismissProgressDialog(pd);
            }
        }, id);
    }

    /**
     * Cached views of one course row, kept in the row's tag so recycled rows skip findViewById.
     */
    private class Holder {
        TextView txt_teacher, txt_class, txt_subject,
                txt_title, txt_chapter, txt_lession, txt_chapter_title, txt_lession_title;
        ImageView imgv_edit, imgv_delete, img_bg;
        LinearLayout ll_add_chapter;
    }
}
