/*
 * Binds JsonDataList entries, each a JSON object plus a separate value, to rows showing name, roll
 * number, a time text, a photo and a tick icon. getView inflates row_view_student_list only when
 * no recycled view is given, setView caches the child views in a Holder tag, and setData reads
 * "name", "roll_number", "photo" and "status" from the item's JSON object. A "view" status tints
 * the tick and the photo border with the online colour, and any other status tints them grey.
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
import com.elriLin.global.Utility;
import com.elriLin.model.JsonDataList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;

public class StudentListSmallAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageLoader;
    ArrayList<JsonDataList> list;

    public StudentListSmallAdapter(Context context, ArrayList<JsonDataList> list) {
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

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            // Inflated with a null parent, so the row's layout params are not resolved against the
            // list.
            view = inflater.inflate(R.layout.row_view_student_list, null);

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
        holder.imgv_tick = (ImageView) view.findViewById(R.id.imgv_tick);
        holder.txt_roll_no = (TextView) view.findViewById(R.id.txt_roll_no);
        holder.imgv_profile = (CircleImageView) view.findViewById(R.id.imgv_profile);
        holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
    }

    private void setData(Holder holder, final int position) {
        // getString throws JSONException on a missing key. The fields set before that key keep
        // their new values, while the later ones keep whatever the recycled row last showed.
        try {
            holder.txt_name.setText(list.get(position).getJsonObject().getString("name"));
            // The roll number is shown after the localized label and ".: ", e.g. label, ".: ",
            // then "12".
            holder.txt_roll_no.setText(context.getString(R.string.Roll_No) + ".: " + list.get(position).getJsonObject().getString("roll_number"));
            // The time text comes from the entry's own value and not from the JSON object.
            holder.txt_time.setText(list.get(position).getValue());
            imageLoader.displayImage(list.get(position).getJsonObject().getString("photo"),
                    holder.imgv_profile, Utility.getProfileImageOptions());

            // The match is exact and case-sensitive, so "View" or an empty status falls to the
            // grey branch. Both branches set colours so a recycled row is always re-tinted.
            if (list.get(position).getJsonObject().getString("status").equals("view")) {
                holder.imgv_tick.setColorFilter(context.getResources().getColor(R.color.online_font));
                holder.imgv_profile.setBorderColor(context.getResources().getColor(R.color.online_font));
            } else {
                holder.imgv_tick.setColorFilter(context.getResources().getColor(R.color.greay_image));
                holder.imgv_profile.setBorderColor(context.getResources().getColor(R.color.greay_image));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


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
        TextView txt_name, txt_roll_no, txt_time;
        ImageView imgv_tick;
        CircleImageView imgv_profile;
    }
}
