/*
 * Renders leave requests straight from JSON objects. Each row shows the full name, a date or a
 * date range, the reason, and a circular profile photo loaded in the background by the shared
 * ImageLoader. Rows are inflated once and reused through a Holder in the view tag, and setData
 * rebinds every field on each call.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.global.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leave list rows backed by the raw getLeavelist "data" objects. Row taps are handled by
 * LeaveListActivity.
 */
public class LeaveAdapter extends BaseAdapter {
    Context context;
    /**
     * This comes from the ImageLoader singleton rather than being created here, so it shares
     * whatever configuration that singleton was given.
     */
    ImageLoader imageLoader;
    ArrayList<JSONObject> list;

    public LeaveAdapter(Context context, ArrayList<JSONObject> list) {
        super();
        this.context = context;
        this.list = list;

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

        // Inflation and view lookup happen only for a new row; recycled rows reuse the Holder from
        // their tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            view = inflater.inflate(R.layout.row_leave, null);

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
        holder.imgv_profile = (CircleImageView) view.findViewById(R.id.imgv_profile);
        holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
        holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
        holder.txt_reason = (TextView) view.findViewById(R.id.txt_reason);
    }

    private void setData(Holder holder, final int position) {
        // A missing key makes getString throw; the row then keeps what a recycled view showed.
        try {
            JSONObject jsonObject = list.get(position);
            // The full name is the name and the surname joined by one space, e.g. "A" and "B" give
            // "A B".
            holder.txt_name.setText(jsonObject.getString("name") + " " + jsonObject.getString("surname"));
            // An empty leaveEndDate means a single-day leave, as in LeaveDetailActivity.
            if (!jsonObject.getString("leaveEndDate").equals("")) {
                // Both ends go through the same formatter and are joined with " - ", so a range
                // reads as start - end.
                holder.txt_date.setText(Utility.setDateMainFormate(jsonObject.getString("leaveStartDate")) + " - " + Utility.setDateMainFormate(jsonObject.getString("leaveEndDate")));
            } else {
                holder.txt_date.setText(Utility.setDateMainFormate(jsonObject.getString("leaveStartDate")));
            }
            holder.txt_reason.setText(jsonObject.getString("leave_reason"));
            // The library ties each request to this image view, so calling it on every bind leaves
            // a recycled row showing the current item's photo.
            imageLoader.displayImage(jsonObject.getString("photo"), holder.imgv_profile, Utility.getProfileImageOptions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // initialize image loader
    private void initialize() {
        // getInstance only fetches the singleton; this adapter does not initialise it.
        imageLoader = ImageLoader.getInstance();
    }

    private class Holder {
        TextView txt_name, txt_date, txt_reason;
        CircleImageView imgv_profile;
    }
}
