/*
 * Shows a class timetable as a list: each row holds start and end times, subject, class name and
 * teacher, plus a circle icon tinted with the app's theme colour. Row views are reused through a
 * Holder kept in the view tag, and every field is rewritten on each bind.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.model.ClassTimetable;

import java.util.ArrayList;

public class ClassTimetableAdapter extends BaseAdapter {
    Context context;
    ArrayList<ClassTimetable> list;
    ImageLoader imageLoader;


    public ClassTimetableAdapter(Context context, ArrayList<ClassTimetable> list) {
        this.context = context;
        this.list = list;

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
        // A new row is inflated only when no view is handed back for reuse; otherwise the stored
        // Holder is reused.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            view = inflater.inflate(R.layout.row_class_timetable, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }


    /**
     * This holder is a non-static inner class, so each instance keeps a reference to the adapter.
     */
    private class Holder {
        TextView txt_time_to, txt_time_from, txt_subject, txt_teacher,txt_class;
        ImageView imgv_circle;
    }

    private void setView(View view, Holder holder) {
        holder.txt_time_to = (TextView) view.findViewById(R.id.txt_time_to);
        holder.txt_time_from = (TextView) view.findViewById(R.id.txt_time_from);
        holder.txt_subject = (TextView) view.findViewById(R.id.txt_subject);
        holder.txt_teacher = (TextView) view.findViewById(R.id.txt_teacher);
        holder.txt_class = (TextView) view.findViewById(R.id.txt_class);
        holder.imgv_circle=(ImageView)view.findViewById(R.id.imgv_circle);

    }

    private void setData(Holder holder, final int position) {
        // The start time goes into the view with id txt_time_to, and the end time into
        // txt_time_from.
        holder.txt_time_to.setText(list.get(position).getTimeStart());
        holder.txt_time_from.setText(list.get(position).getTimeEnd());
        holder.txt_subject.setText(list.get(position).getSub());
        holder.txt_class.setText(list.get(position).getClassName());
        holder.txt_teacher.setText(list.get(position).getTeacher());


        // The theme colour is looked up on every bind and applied as a colour filter, so the
        // icon's own colours are replaced by that tint.
        holder.imgv_circle.setColorFilter(context.getResources().getColor(R.color.theme));



    }

    /**
     * Only fetches the ImageLoader singleton; no images are loaded in this adapter's bind code.
     */
    private void initialize() {
        imageLoader = ImageLoader.getInstance();

    }
}
