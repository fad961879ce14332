/*
 * Shows StudentListData rows with name, roll and GR numbers, photo and device icons, and opens
 * StudentProfileActivity when a row is tapped. getView inflates row_student_list only when no
 * recycled view is given, setView caches its child views in a Holder tag, and setData rebinds
 * every field for the current position. The context must be an Activity, because the click handler
 * casts it to apply the slide transition.
 */
package com.elriLin.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.activity.StudentProfileActivity;
import com.elriLin.global.Utility;
import com.elriLin.model.StudentListData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageLoader;
    ArrayList<StudentListData> list;
    boolean isImageVisible;

    public StudentListAdapter(Context context, ArrayList<StudentListData> list) {
        super();
        this.context = context;
        this.list = list;
        // Rows show the trailing arrow icon unless this flag is cleared before they are inflated.
        isImageVisible = true;

        // initialize image loader
        initialize();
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
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Holder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            // Inflated with a null parent, so the row's layout params are not resolved against the
            // list.
            view = inflater.inflate(R.layout.row_student_list, null);

            // set view &find id by element name
            setView(view, holder);

            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        // set data in child list
        setData(holder, position);

        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
        holder.imgv_back = (ImageView) view.findViewById(R.id.imgv_next);
        holder.txt_roll_no = (TextView) view.findViewById(R.id.txt_roll_no);
        // ll_main and ll_main_student are found by the same id and so refer to the same layout.
        holder.ll_main = (LinearLayout) view.findViewById(R.id.ll_main_student);
        holder.ll_main_student = (LinearLayout) view.findViewById(R.id.ll_main_student);
        holder.imgv_profile = (CircleImageView) view
                .findViewById(R.id.imgv_profile);
        holder.txt_gr_no = (TextView) view.findViewById(R.id.txt_gr_no);
        holder.imgv_android = (ImageView) view.findViewById(R.id.imgv_android);
        holder.imgv_iphone = (ImageView) view.findViewById(R.id.imgv_iphone);
        holder.view_bottom = view.findViewById(R.id.view_bottom);

        // set visibility black back icon in student list
        if (isImageVisible) {
            holder.imgv_back.setVisibility(View.VISIBLE);
        } else {
            holder.imgv_back.setVisibility(View.INVISIBLE);
        }
    }

    private void setData(Holder holder, final int position) {
        // Only the last row hides its bottom divider; with five students only position 4 does. The
        // else branch restores it on a recycled row that was last before.
        if (position == list.size() - 1) {
            holder.view_bottom.setVisibility(View.GONE);
        } else {
            holder.view_bottom.setVisibility(View.VISIBLE);
        }
        // Both device icons are reset first because a recycled row may still show the previous
        // student's icons. A device_type containing both "ios" and "android" shows both icons, and
        // a null device_type throws here.
        holder.imgv_android.setVisibility(View.GONE);
        holder.imgv_iphone.setVisibility(View.GONE);
        holder.imgv_back.setColorFilter(context.getResources().getColor(R.color.cell_bg));
        holder.txt_name.setText(list.get(position).getSurname() + " " + list.get(position).getName());
        holder.txt_roll_no.setText(context.getString(R.string.Roll_No) + " : " + list.get(position).getRoll_number());
        holder.txt_gr_no.setText(context.getResources().getString(R.string.g_r_nmbr) + " : " + list.get(position).getGr_number());

        // ImageLoader loads the photo asynchronously into the circular view, using the shared
        // profile image options.
        imageLoader.displayImage(list.get(position).getPhoto(),
                holder.imgv_profile, Utility.getProfileImageOptions());

        if (list.get(position).getDevice_type().contains("ios"))
            holder.imgv_iphone.setVisibility(View.VISIBLE);
        if (list.get(position).getDevice_type().contains("android"))
            holder.imgv_android.setVisibility(View.VISIBLE);

        // A new listener is set on each bind so the click always uses this row's current position
        // and item.
        holder.ll_main_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, StudentProfileActivity.class);
                // The whole StudentListData item is passed under the "studentData" key for the
                // profile screen to read.
                i.putExtra("studentData", list.get(position));
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });
    }

    // initialize image loader
    private void initialize() {
        // initialize image loader
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class Holder {
        TextView txt_name, txt_roll_no, txt_gr_no;
        ImageView imgv_back, imgv_android, imgv_iphone;
        CircleImageView imgv_profile;
        LinearLayout ll_main, ll_main_student;
        View view_bottom;
    }
}
