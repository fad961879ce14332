/*
 * Lists CricularData entries as remark rows, each with a title, a description and a date. getView
 * inflates row_remark only when no recycled view is given, setView stores the three TextViews in a
 * Holder saved as the row's tag, and setData copies the item's fields into them on every bind. The
 * boolean passed to the constructor is only stored in is_apprivation.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.model.CricularData;

import java.util.ArrayList;

public class TeacherRemarksAdapter extends BaseAdapter {
    Context context;
    ArrayList<CricularData> list;
    boolean is_apprivation = false;

    public TeacherRemarksAdapter(Context context, ArrayList<CricularData> list, boolean is_apprivation) {
        super();
        this.context = context;
        this.list = list;
        this.is_apprivation = is_apprivation;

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
            view = inflater.inflate(R.layout.row_remark, null);

            // set view &find id by element name
            setView(view, holder);

            view.setTag(holder);

        } else {
            // A recycled row already carries its Holder, so its views are reused without another
            // lookup.
            holder = (Holder) view.getTag();
        }

        // set data in child list
        setData(holder, position);

        return view;
    }

    private void setView(View view, Holder holder) {
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
        holder.txt_desc = (TextView) view.findViewById(R.id.txt_desc);
    }

    private void setData(Holder holder, final int position) {
        holder.txt_title.setText(list.get(position).getTitle());
        // The description text comes from the model's getDesription getter.
        holder.txt_desc.setText(list.get(position).getDesription());
        holder.txt_date.setText(list.get(position).getDate());
        // The title colour is set to black on every bind, so every row shows a black title
        // whatever the layout's default is.
        holder.txt_title.setTextColor(context.getResources().getColor(R.color.black_font));
    }

    private void initialize() {

    }

    /**
     * Holds the row's three TextViews so each bind only sets text.
     */
    private class Holder {
        TextView txt_title, txt_date, txt_desc;
    }
}
