/*
 * Adapts a list of ClassStudentCommonList items to check-box rows and reuses row views through a
 * Holder kept in each view's tag. The list is held by reference, so edits the caller makes show up
 * after notifyDataSetChanged.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.model.ClassStudentCommonList;

import java.util.ArrayList;

/**
 * Rows of the multi-select dialog: name plus a check box showing isSelect(). The activity toggles
 * the selection in its OnItemClickListener, so the check box takes no clicks itself.
 */
public class CustomSelectionAdapter extends BaseAdapter {
    Context context;
    ArrayList<ClassStudentCommonList> list;

    public CustomSelectionAdapter(Context context, ArrayList<ClassStudentCommonList> list) {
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
        // Ids are just positions, so an id moves to another item when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = null;

        // Only a fresh row is inflated and searched with findViewById. A recycled row brings its
        // Holder back from the tag, which saves the lookups on every scroll.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            convertView = inflater.inflate(R.layout.row_custom_selection, null);

            // set view &find id by element name
            setView(convertView, holder);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // set data in child list
        setData(holder, position);

        return convertView;
    }

    private void setView(View view, Holder holder) {
        holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
        holder.chbx_select = (CheckBox) view.findViewById(R.id.chbx_select);
    }

    private void setData(Holder holder, int position) {
        holder.txt_name.setText(list.get(position).getName());
        // The check state is set on every bind, not only on inflation, so a recycled row never
        // keeps the previous item's tick.
        holder.chbx_select.setChecked(list.get(position).isSelect());
    }

    private class Holder {
        TextView txt_name;
        CheckBox chbx_select;
    }
}
