/*
 * Lists students for taking daily attendance, with roll number, name and a present/absent switch
 * on each row. Tapping the switch or the row flips the model's present flag, refreshes the list,
 * and asks AddAttendenceActivity to update its title count. Filtering by roll number always reads
 * from listTemp, the list given at construction, and replaces `list` with the matching items.
 * getCount and getView therefore show only the filtered subset. The filtered subset holds the same
 * model objects, so attendance marked while filtered carries over when the filter is cleared.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.activity.AddAttendenceActivity;
import com.elriLin.model.AttendenceDailyData;
import com.elriLin.widget.CustomSwitch;

import java.util.ArrayList;

public class AttendenceAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<AttendenceDailyData> list;


    /**
     * Holds the list reference given at construction and is never reassigned, so it is always the
     * source the filter searches.
     */
    ArrayList<AttendenceDailyData> listTemp;
    /**
     * One filter instance is returned for every getFilter call.
     */
    ValueFilter valueFilter = new ValueFilter();

    public AttendenceAdapter(Context context, ArrayList<AttendenceDailyData> list) {
        this.context = context;
        this.list = list;


        listTemp = list;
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
        // The row id is just the position, so it changes when the filter changes which items are
        // shown.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Row views are reused: a new view is inflated and its Holder stored as the tag only when
        // none is supplied.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            view = inflater.inflate(R.layout.row_attendence, null);
            setView(view, holder);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setData(holder, position);
        return view;
    }


    private static class Holder {
        CustomSwitch switch_ap;
        TextView txt_p, txt_a, txt_stud_name, txt_rollno;
        LinearLayout ll_main;
    }

    private void setView(View view, Holder holder) {
        holder.txt_rollno = (TextView) view.findViewById(R.id.txt_rollno);
        holder.txt_p = (TextView) view.findViewById(R.id.txt_p);
        holder.txt_a = (TextView) view.findViewById(R.id.txt_a);
        holder.ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        holder.txt_stud_name = (TextView) view.findViewById(R.id.txt_stud_name);
        holder.switch_ap = (CustomSwitch) view.findViewById(R.id.switch_ap);


    }

    private void setData(Holder holder, final int position) {
        // Calling toString requires that getRollNo and getName never return null for any item.
        holder.txt_rollno.setText(list.get(position).getRollNo().toString());
        holder.txt_stud_name.setText(list.get(position).getName().toString());

        // The checked state is reset from the model on every bind, because a reused row may still
        // show the previous item's state.
        holder.switch_ap.setChecked(list.get(position).isPresent());

        holder.switch_ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on the model, not just the switch, so the state survives
                // scrolling and filtering.
                if (list.get(position).isPresent())
                    list.get(position).setPresent(false);
                else
                    list.get(position).setPresent(true);
                notifyDataSetChanged();
                // The title count is updated only when the list lives in AddAttendenceActivity.
                if (context instanceof AddAttendenceActivity) {
                    ((AddAttendenceActivity) context).changeTitleCount();
                }
            }
        });

        // Tapping the row also flips attendance and refreshes the title count.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            // Unlike the switch listener, this one casts context to AddAttendenceActivity without
            // checking its type first.
            @Override
            public void onClick(View view) {
                if (list.get(position).isPresent())
                    list.get(position).setPresent(false);
                else
                    list.get(position).setPresent(true);
                notifyDataSetChanged();
                ((AddAttendenceActivity) context).changeTitleCount();
            }
        });


    }

    /**
     * No setup is needed; the body is empty.
     */
    private void initialize() {

    }

    @Override
    public Filter getFilter() {
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint shows the full listTemp again. Matching ignores case and
            // uses substring search: "a1" matches roll numbers "A10" and "B1A1" but not "A2".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<AttendenceDailyData> filterList = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    if ((listTemp.get(i).getRollNo().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        // The same object is added rather than a copy, so changes made in the
                        // filtered view reach the full list.
                        AttendenceDailyData homeListingData = listTemp.get(i);
                        filterList.add(homeListingData);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = listTemp.size();
                results.values = listTemp;
            }
            return results;

        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Reassigning `list` switches what the adapter shows. After an empty constraint,
            // `list` points to listTemp again.
            list = (ArrayList<AttendenceDailyData>) results.values;
            notifyDataSetChanged();
        }
    }
}
