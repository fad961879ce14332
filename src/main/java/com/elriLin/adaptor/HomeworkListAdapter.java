/*
 * Turns Homework objects into rows of subject, title, formatted date, class and giver. Each row is
 * inflated once and then reused through a Holder stored in the view tag.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.global.Utility;
import com.elriLin.model.Homework;

import java.util.ArrayList;

/**
 * Homework rows for the latest tab and the previous-homework calendar. Row taps are handled by
 * the callers' OnItemClickListener.
 */
public class HomeworkListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Homework> list;

    public HomeworkListAdapter(Context context, ArrayList<Homework> list) {
        super();
        this.context = context;
        this.list = list;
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
        // The position doubles as the item id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Holder holder = null;

        // A null view means the list has no row to recycle, so one is inflated and its child views
        // are looked up once.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            view = inflater.inflate(R.layout.row_homework_list, null);

            // set view &find id by element name
            setView(view, holder);

            // Storing the Holder in the tag is what lets the else branch skip findViewById for
            // reused rows.
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        // set data in child list
        setData(holder, position);

        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_subject = (TextView) view.findViewById(R.id.txt_subject);
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
        holder.txt_class = (TextView) view.findViewById(R.id.txt_class);
        holder.txt_given_by = (TextView) view.findViewById(R.id.txt_given_by);
    }

    /**
     * Every text is set on each bind, so a recycled row shows only the current item's values.
     */
    private void setData(Holder holder, final int position) {
        holder.txt_subject.setText(list.get(position).getSubject());
        holder.txt_title.setText(list.get(position).getTitle());
        // The latest tab passes the API date, the calendar passes an unpadded "y-M-d".
        holder.txt_date.setText(Utility.setDateMainFormate(list.get(position).getDate()));
        holder.txt_class.setText(list.get(position).getCls());
        // The giver line joins the localised given_by label, a colon and the name, e.g. a label
        // "Given by" and a name "X" give "Given by: X".
        holder.txt_given_by.setText(context.getString(R.string.given_by) + ": " + list.get(position).getGvnBy());
    }

    private class Holder {
        TextView txt_subject, txt_title, txt_date, txt_class, txt_given_by;
    }
}
