/*
 * Binds each list entry to a two-text row. A row is inflated only when no recycled view is
 * offered, and its texts are found once through a Holder kept in the tag.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.model.ClassStudentCommonList;

import java.util.ArrayList;

/**
 * Label/value rows of LeaveDetailActivity: getName() is the label, getOther() the value.
 */
public class LeaveDetailAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept by reference, so the count and the rows follow it as long as
     * notifyDataSetChanged is called after edits.
     */
    ArrayList<ClassStudentCommonList> list;

    public LeaveDetailAdapter(Context context, ArrayList<ClassStudentCommonList> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Holder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            view = inflater.inflate(R.layout.row_leave_detail, null);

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
        holder.txt_label = (TextView) view.findViewById(R.id.txt_label);
        holder.txt_value = (TextView) view.findViewById(R.id.txt_value);
    }

    /**
     * Both texts are rewritten on each bind, so a reused row carries nothing over from its
     * previous entry.
     */
    private void setData(Holder holder, final int position) {
        holder.txt_label.setText(list.get(position).getName());
        holder.txt_value.setText(list.get(position).getOther());
    }

    private class Holder {
        TextView txt_label, txt_value;
    }
}
