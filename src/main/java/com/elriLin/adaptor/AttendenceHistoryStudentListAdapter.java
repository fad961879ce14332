/*
 * Displays a list of students, each showing full name, roll number, GR number and a round profile
 * photo loaded through the shared ImageLoader. The divider below a row is hidden only on the last
 * row. The trailing arrow is shown or hidden once, when a row view is inflated, based on
 * isImageVisible. Both platform icons are hidden on every bind.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.global.Utility;
import com.elriLin.model.StudentListData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendenceHistoryStudentListAdapter extends BaseAdapter {

    Context context;
    ArrayList<StudentListData> list;
    ImageLoader imageLoader;
    /**
     * The default of true is always overwritten by the constructor's argument.
     */
    boolean isImageVisible = true;

    public AttendenceHistoryStudentListAdapter(Context context, ArrayList<StudentListData> list, boolean isImageVisible) {
        this.context = context;
        this.list = list;
        this.isImageVisible = isImageVisible;
        initialize();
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            view = inflater.inflate(R.layout.row_student_list, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }


    private static class Holder {
        TextView txt_name, txt_roll_no, txt_gr_no;
        ImageView imgv_back;
        CircleImageView imgv_profile;
        LinearLayout ll_main, ll_main_student;
        View view_bottom;
        ImageView imgv_iphone,imgv_android;
    }

    private void setView(View view, Holder holder) {
        holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
        holder.imgv_back = (ImageView) view.findViewById(R.id.imgv_next);
        holder.txt_roll_no = (TextView) view.findViewById(R.id.txt_roll_no);
        // ll_main and ll_main_student both point to the same layout id, ll_main_student.
        holder.ll_main = (LinearLayout) view.findViewById(R.id.ll_main_student);
        holder.ll_main_student = (LinearLayout) view.findViewById(R.id.ll_main_student);
        holder.imgv_profile = (CircleImageView) view.findViewById(R.id.imgv_profile);
        holder.txt_gr_no = (TextView) view.findViewById(R.id.txt_gr_no);
        holder.imgv_android = (ImageView) view.findViewById(R.id.imgv_android);
        holder.imgv_iphone = (ImageView) view.findViewById(R.id.imgv_iphone);
        holder.view_bottom = (View) view.findViewById(R.id.view_bottom);


        // Set only when the view is inflated, not on every bind. This still works because the flag
        // is fixed for the adapter's lifetime, so a reused row already has the right visibility.
        if (isImageVisible) {
            holder.imgv_back.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up the same either
            // way.
            holder.imgv_back.setVisibility(View.INVISIBLE);
        }
    }

    private void setData(Holder holder, final int position) {

        // With three students, positions 0 and 1 show the divider and position 2 hides it.
        if (position == list.size() - 1) {
            holder.view_bottom.setVisibility(View.GONE);
        } else {
            holder.view_bottom.setVisibility(View.VISIBLE);
        }

        // Both icons are hidden on every bind, so no platform marker ever shows in this list.
        holder.imgv_android.setVisibility(View.GONE);
        holder.imgv_iphone.setVisibility(View.GONE);


        holder.txt_name.setText(list.get(position).getName() + " " + list.get(position).getSurname());
        holder.txt_roll_no.setText(context.getString(R.string.Roll_No) + " : " + list.get(position).getRoll_number());
        // Each label is a localized prefix plus " : " and the value, for example "Roll No : 12".
        holder.txt_gr_no.setText(context.getResources().getString(R.string.g_r_nmbr) + " : " + list.get(position).getGr_number());

        imageLoader.displayImage(list.get(position).getPhoto(), holder.imgv_profile, Utility.getProfileImageOptions());


    }

    private void initialize() {
        // Only fetches the singleton. Calling displayImage assumes ImageLoader was already
        // initialized elsewhere, because this adapter never calls init.
        imageLoader = ImageLoader.getInstance();

    }
}
