/*
 * Binds a list of MenuDashboardData into dashboard tiles, each showing an icon, a two-part title,
 * a history label and optional badge counts. getView recycles rows through a Holder stored in the
 * view tag, so setView looks up child views once per inflated row and setData rebinds every field
 * on each call. The row's position decides the colour scheme. The full title decides which screen
 * opens: tapping the tile body starts an add screen, and tapping the history label starts the
 * matching list or history screen. The SDK level is read once at construction and chooses the
 * background-setting call.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.activity.AddCourseActivity;
import com.elriLin.activity.AddHomeworkActivity;
import com.elriLin.activity.AddLeaveActivity;
import com.elriLin.activity.AddNotesActivity;
import com.elriLin.activity.AddRemarkActivity;
import com.elriLin.activity.AttendenceHistoryActivity;
import com.elriLin.activity.ChooseDateActivity;
import com.elriLin.activity.CourseListActivity;
import com.elriLin.activity.HomeworkSelectionActivity;
import com.elriLin.activity.LeaveListActivity;
import com.elriLin.activity.NoteListActivity;
import com.elriLin.activity.TeacherRemarkActivity;
import com.elriLin.global.Utility;
import com.elriLin.model.MenuDashboardData;

import java.util.ArrayList;

public class MenuDashboardAdapter extends BaseAdapter {
    Context context;
    ArrayList<MenuDashboardData> list;
    /**
     * Platform API level, cached by initialize() and compared against Jelly Bean when backgrounds
     * are set.
     */
    int sdk;
    public MenuDashboardAdapter(Context context, ArrayList<MenuDashboardData> list) {
        this.context = context;
        this.list = list;
        initialize();
    }

    private void initialize() {
        sdk = Build.VERSION.SDK_INT;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // Holder attached as the tag; otherwise the cached Holder is taken back from the tag.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = li.inflate(R.layout.row_menu_dashboard, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Runs for both new and reused rows, so every field must be set here or a recycled row
        // would keep showing its previous item's data.
        setData(holder, position);
        return convertView;
    }

    private void setView(View convertView, Holder holder) {
        holder.imgv_icon = (ImageView) convertView.findViewById(R.id.imgv_icon);
        holder.imgv_attandance = (ImageView) convertView.findViewById(R.id.imgv_attandance);
        holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        holder.txt_history = (TextView) convertView.findViewById(R.id.txt_history);
        holder.txt_sub_title = (TextView) convertView.findViewById(R.id.txt_sub_title);
        holder.ll_sub_main = (LinearLayout) convertView.findViewById(R.id.ll_sub_main);
        holder.txt_total_count = (TextView) convertView.findViewById(R.id.txt_total_count);
        holder.txt_count_noti = (TextView) convertView.findViewById(R.id.txt_count_noti);
    }

    private void setData(final Holder holder, final int position) {
        // Badges and the attendance icon start hidden, and the checks below turn on only those
        // this item needs.
        holder.txt_count_noti.setVisibility(View.INVISIBLE);
        holder.txt_total_count.setVisibility(View.INVISIBLE);
        holder.imgv_attandance.setVisibility(View.INVISIBLE);

        // The title is split on single spaces and must hold at least two words, or split[1]
        // throws. For "Add Homework" the sub title shows "Add" and the title shows "Homework"; a
        // third word is not shown anywhere.
        String[] split = list.get(position).getTitle().split(" ");

        holder.imgv_icon.setImageResource(list.get(position).getIcon());
        holder.txt_title.setText(split[1].trim());
        holder.txt_sub_title.setText(split[0]);
        holder.txt_history.setText(list.get(position).getSubTitle());

        // Positions 0 and 1 get the theme tint with white history text; every later row gets black
        // tint and text on the yellow backgrounds.
        if (position < 2) {
            holder.imgv_icon.setColorFilter(context.getResources().getColor(R.color.theme));
            holder.txt_history.setTextColor(context.getResources().getColor(R.color.white));
            // View.setBackground exists only from API 16 (Jelly Bean), so older devices set the
            // same drawables through setBackgroundDrawable.
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_history.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_tr_br_15));
                holder.ll_sub_main.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_light_tl_bl_15));
            } else {
                holder.txt_history.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_tr_br_15));
                holder.ll_sub_main.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_theme_light_tl_bl_15));
            }
        } else {
            holder.imgv_icon.setColorFilter(context.getResources().getColor(R.color.black));
            holder.txt_history.setTextColor(context.getResources().getColor(R.color.black));

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_history.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_yellow_tr_br_15));
                holder.ll_sub_main.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_corner_yellow_light_tl_bl_15));
            } else {
                holder.txt_history.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_yellow_tr_br_15));
                holder.ll_sub_main.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_yellow_light_tl_bl_15));
            }
        }

        if (list.get(position).isAttendance()) {
            holder.imgv_attandance.setVisibility(View.VISIBLE);
            holder.imgv_attandance.setColorFilter(context.getResources().getColor(R.color.white));
        } else {
            holder.imgv_attandance.setVisibility(View.INVISIBLE);
        }

        // The notification badge shows only for a count other than "0" or the empty string; for
        // example "3" is shown and "0" stays hidden.
        if (!list.get(position).getNotificationCount().equals("0") && !list.get(position).getNotificationCount().equals("")) {
            holder.txt_count_noti.setVisibility(View.VISIBLE);
            holder.txt_count_noti.setText(list.get(position).getNotificationCount());
        } else {
            holder.txt_count_noti.setVisibility(View.INVISIBLE);
        }

        // Unlike the notification badge, the total count shows for any non-empty string, including
        // "0".
        if (!list.get(position).getTotalCount().equals("")) {
            holder.txt_total_count.setVisibility(View.VISIBLE);
            holder.txt_total_count.setText(list.get(position).getTotalCount());
        } else {
            holder.txt_total_count.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on each bind, replacing those left from the row's previous
        // position. The full unsplit title is compared with string resources to choose the add
        // screen, and a title matching none of them makes the tap do nothing.
        holder.ll_sub_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getTitle().equals(context.getString(R.string.add_attendance))) {
                    Utility.gotoNext(context, ChooseDateActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_leave))) {
                    Utility.gotoNext(context, AddLeaveActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_homework))) {
                    Utility.gotoNext(context, AddHomeworkActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.AddCourse))) {
                    Utility.gotoNext(context, AddCourseActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_remarks))) {
                    Utility.gotoNext(context, AddRemarkActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_notes))) {
                    Utility.gotoNext(context, AddNotesActivity.class);
                }
            }
        });

        // Uses the same title matching as the tile body, but each title maps to its list or
        // history screen instead of the add screen.
        holder.txt_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getTitle().equals(context.getString(R.string.add_attendance))) {
                    Utility.gotoNext(context, AttendenceHistoryActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_leave))) {
                    Utility.gotoNext(context, LeaveListActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_homework))) {
                    Utility.gotoNext(context, HomeworkSelectionActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.AddCourse))) {
                    Utility.gotoNext(context, CourseListActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_remarks))) {
                    Utility.gotoNext(context, TeacherRemarkActivity.class);
                } else if (list.get(position).getTitle().equals(context.getString(R.string.add_notes))) {
                    Utility.gotoNext(context, NoteListActivity.class);
                }
            }
        });
    }

    /**
     * Cached child views of one inflated row, kept in that row's tag.
     */
    private class Holder {
        ImageView imgv_icon, imgv_attandance;
        TextView txt_title, txt_history, txt_sub_title, txt_total_count, txt_count_noti;
        LinearLayout ll_sub_main;
    }
}
