/*
 * Binds a list of chapter JSON objects to an expandable list. Each group row is one chapter, and
 * its child rows are the entries of that chapter's "lessonRecord" array. Group rows expand
 * themselves whenever they are drawn. Shadow corners and margins are picked per row so a chapter
 * and its lessons read as one card. Edit and add buttons start other activities with JSON or ids
 * as extras. Delete buttons pass through a confirmation dialog, a network check and an APIServer
 * call before the list is refreshed. Click handlers cast the context to Activity, so the adapter
 * must be built with an Activity.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopeer.shadow.ShadowView;
import com.elriLin.R;
import com.elriLin.activity.AddLessonActivity;
import com.elriLin.activity.ChapterUpdateActivity;
import com.elriLin.activity.CourseDetailActivity;
import com.elriLin.activity.LessonUpdateActivity;
import com.elriLin.api.APIResponse;
import com.elriLin.api.APIServer;
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.sharedPrefrence.AppPrefrece;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailListAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Chapter objects read for "title", "description", "lessonCount", "id", "course_id" and
     * "lessonRecord". The reference is kept as given, so removing a chapter here also changes the
     * caller's list.
     */
    ArrayList<JSONObject> list;
    APIServer apiServer;
    AppPrefrece appPrefrece;
    /**
     * Holds the progress dialog of the most recent delete request. A second delete started before
     * the first returns replaces it.
     */
    ProgressDialog pd;
    /**
     * Pixel offsets read once in initialize from dimension resources and reused on every bind.
     */
    int shadowMargin;
    int cornerRadius;

    public CourseDetailListAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        // Must run after context is assigned, because every lookup in initialize goes through it.
        initialize();
    }

    // methodes for parent
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View v, ViewGroup listView) {
        final HolderParent h;
        // A null convert view means a new row: inflate it and cache its child views in a holder
        // tag. A recycled row reuses its holder instead.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            h = new HolderParent();
            v = inflater.inflate(R.layout.row_course_detail_parent, null);
            setViewParent(v, h);
            v.setTag(h);
        } else {
            h = (HolderParent) v.getTag();
        }
        setDataParent(h, groupPosition);
        ExpandableListView mExpandableListView = (ExpandableListView) listView;
        // Expanding on every draw keeps each chapter open. A group the user collapses is expanded
        // again the next time its row is drawn.
        mExpandableListView.expandGroup(groupPosition);
        return v;
    }

    private void setViewParent(View v, HolderParent h) {
        h.txt_index = (TextView) v.findViewById(R.id.txt_index);
        h.txt_lession_count = (TextView) v.findViewById(R.id.txt_lession_count);
        h.txt_title = (TextView) v.findViewById(R.id.txt_title);
        h.txt_detail = (TextView) v.findViewById(R.id.txt_detail);
        h.txt_lession_count_title = (TextView) v.findViewById(R.id.txt_lession_count_title);
        h.ll_add_chapter = (LinearLayout) v.findViewById(R.id.ll_add_chapter);
        h.img_bg = (ImageView) v.findViewById(R.id.img_bg);
        h.imgv_edit = (ImageView) v.findViewById(R.id.imgv_edit);
        h.imgv_delete = (ImageView) v.findViewById(R.id.imgv_delete);
        h.shadowView = (ShadowView) v.findViewById(R.id.shadowView);
        h.view_bottom = (View) v.findViewById(R.id.view_bottom);
    }

    private void setDataParent(final HolderParent h, final int position) {
        h.img_bg.setColorFilter(context.getResources().getColor(R.color.theme));
        h.imgv_edit.setColorFilter(context.getResources().getColor(R.color.theme));
        try {
            // The shown index is 1-based, so group 0 displays "1".
            h.txt_index.setText(position + 1 + "");
            h.txt_title.setText("" + list.get(position).getString("title"));
            h.txt_lession_count.setText(list.get(position).getInt("lessonCount") + "  ");
            // Only counts above 1 use the plural label. Both 0 and 1 show the singular "Lesson"
            // string.
            if (list.get(position).getInt("lessonCount") > 1) {
                h.txt_lession_count_title.setText(context.getResources().getString(R.string.Lessons));
            } else {
                h.txt_lession_count_title.setText(context.getResources().getString(R.string.Lesson));
            }
            h.txt_detail.setText(list.get(position).getString("description"));
            // A chapter with no lessons gets all four corners and all four margins as a closed
            // card. Otherwise the last two corner values and the fourth margin are zero, and the
            // bottom view stays visible so the child rows continue the same card.
            if (list.get(position).getInt("lessonCount") == 0) {
                h.view_bottom.setVisibility(View.GONE);
                h.shadowView.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                h.shadowView.setShadowMargin(shadowMargin, shadowMargin, shadowMargin, shadowMargin);
            } else {
                h.view_bottom.setVisibility(View.VISIBLE);
                h.shadowView.setCornerRadius(cornerRadius, cornerRadius, 0, 0);
                h.shadowView.setShadowMargin(shadowMargin, shadowMargin, shadowMargin, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are replaced on every bind. Each one captures the current position, so a
        // recycled row acts on the chapter it now shows.
        h.ll_add_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(context, AddLessonActivity.class);
                    // The add screen receives both the owning course id and this chapter's id.
                    i.putExtra("courseId", list.get(position).getString("course_id"));
                    i.putExtra("chapterId", list.get(position).getString("id"));
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        h.imgv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(context, ChapterUpdateActivity.class);
                    // The whole chapter object is passed as a JSON string for the update screen to
                    // parse.
                    i.putExtra("data", list.get(position).toString());
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        h.imgv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // true routes the confirmed delete to deleteChapter, which removes this group
                    // position.
                    dialogDelete(list.get(position).getString("id"), position, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //finish methodes for parent

    // methodes for child
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup listView) {
        final HolderChild h;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            h = new HolderChild();
            v = inflater.inflate(R.layout.row_course_detail_child, null);
            setViewChild(v, h);
            v.setTag(h);
        } else {
            h = (HolderChild) v.getTag();
        }
        setDataChild(h, groupPosition, childPosition);
        return v;
    }

    private void setViewChild(View v, HolderChild h) {
        h.txt_detail = (TextView) v.findViewById(R.id.txt_detail);
        h.txt_index = (TextView) v.findViewById(R.id.txt_index);
        h.txt_title = (TextView) v.findViewById(R.id.txt_title);
        h.imgv_delete = (ImageView) v.findViewById(R.id.imgv_delete);
        h.imgv_edit = (ImageView) v.findViewById(R.id.imgv_edit);
        h.shadowView = (ShadowView) v.findViewById(R.id.shadowView);
        h.view_bottom = (View) v.findViewById(R.id.view_bottom);
    }

    /**
     * position is the group (chapter) index and positionChild is the index inside its lessonRecord
     * array.
     */
    private void setDataChild(HolderChild h, final int position, final int positionChild) {
        h.imgv_edit.setColorFilter(context.getResources().getColor(R.color.theme));
        try {
            // If the array or entry is missing, this throws before any view is touched. The
            // recycled row then keeps its old text and listeners.
            final JSONObject finalChildData = list.get(position).getJSONArray("lessonRecord").getJSONObject(positionChild);
            try {
                h.txt_title.setText("" + finalChildData.getString("title"));
                h.txt_detail.setText(finalChildData.getString("duration"));
                // Two-level index, e.g. group 1 and child 2 show "2.3".
                h.txt_index.setText((position + 1) + "." + (positionChild + 1));
                // The last lesson closes the card with rounded last two corners and a bottom
                // margin, and hides its bottom view. Earlier lessons get no rounding and only side
                // margins, so they stack flush.
                if (positionChild == list.get(position).getJSONArray("lessonRecord").length() - 1) {
                    h.shadowView.setCornerRadius(0, 0, cornerRadius, cornerRadius);
                    h.shadowView.setShadowMargin(shadowMargin, 0, shadowMargin, shadowMargin);
                    h.view_bottom.setVisibility(View.GONE);
                } else {
                    h.shadowView.setCornerRadius(0, 0, 0, 0);
                    h.shadowView.setShadowMargin(shadowMargin, 0, shadowMargin, 0);
                    h.view_bottom.setVisibility(View.VISIBLE);
                }
                h.imgv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // false routes the delete to deleteLesson. That method reloads the
                            // course detail rather than removing by positionChild.
                            dialogDelete(finalChildData.getString("id"), positionChild, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                h.imgv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent i = new Intent(context, LessonUpdateActivity.class);
                            i.putExtra("data", finalChildData.toString());
                            context.startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // finish methodes for child

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All lesson rows report themselves as selectable to the list view.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when items are removed, so they are not declared
        // stable.
        return false;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A chapter without a "lessonRecord" array reports zero children instead of failing.
            return list.get(groupPosition).getJSONArray("lessonRecord").length();
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns the raw array element, or null when the array is missing or the index is out
            // of range for org.json.
            return list.get(groupPosition).getJSONArray("lessonRecord").get(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a confirmation that cannot be dismissed by back or an outside tap. On "yes" it checks
     * the network and dispatches on is_chapter; on "no" it only closes.
     */
    public void dialogDelete(final String id, final int position, final boolean is_chapter) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.AreYouSureDelete));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id1) {
                // The dialog is closed before the request, so the progress dialog from the delete
                // methods appears alone.
                dialog.cancel();
                if (Utility.isNetworkAvailable(context)) {
                    if (is_chapter) {
                        deleteChapter(id, position);
                    } else {
                        deleteLesson(id, position);
                    }
                } else {
                    // When offline, only an error dialog is shown and nothing is deleted.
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
     * Sends the chapter id with the stored user id. On success the group at the position captured
     * when the button was bound is removed from the shared list.
     */
    private void deleteChapter(String id, final int position) {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteChapter(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                list.remove(position);
                // Sets the global flag checked elsewhere in the app, after the local removal and
                // before the refresh.
                GlobalAppConfiguration.isCourseListApicall = true;
                notifyDataSetChanged();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String message) {
                // On failure the list is left unchanged and only the progress dialog is closed.
                Utility.dismissProgressDialog(pd);
            }
        }, id, appPrefrece.getUserId());
    }

    /**
     * Sends the lesson id with the stored user id. The lesson is not removed locally; the hosting
     * CourseDetailActivity is asked to fetch the course detail again.
     */
    private void deleteLesson(String id, final int position) {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteLesson(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                GlobalAppConfiguration.isCourseListApicall = true;
                // For any other context, only notifyDataSetChanged runs, so the deleted lesson
                // stays in the data until a reload.
                if (context instanceof CourseDetailActivity) {
                    ((CourseDetailActivity) context).getCourseDetail();
                }
                notifyDataSetChanged();
                Utility.dismissProgressDialog(pd);
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
            }
        }, id, appPrefrece.getUserId());
    }

    /**
     * Cached views of one lesson row, stored in the row's tag so recycling skips findViewById.
     */
    private class HolderChild {
        TextView txt_index, txt_title, txt_detail;
        ImageView imgv_edit, imgv_delete;
        ShadowView shadowView;
        View view_bottom;
    }

    /**
     * Cached views of one chapter row, including the add-lesson, edit and delete controls.
     */
    private class HolderParent {
        TextView txt_index, txt_title, txt_lession_count, txt_detail, txt_lession_count_title;
        LinearLayout ll_add_chapter;
        ShadowView shadowView;
        ImageView img_bg, imgv_edit, imgv_delete;
        View view_bottom;
    }

    /**
     * Called once from the constructor. APIServer and AppPrefrece must exist before any delete is
     * confirmed, because both delete methods use them.
     */
    private void initialize() {
        shadowMargin = context.getResources().getDimensionPixelOffset(R.dimen._3sdp);
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen._7sdp);
        apiServer = new APIServer(context);
        appPrefrece = new AppPrefrece(context);
    }
}
