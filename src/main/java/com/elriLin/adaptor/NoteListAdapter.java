/*
 * Shows notes held as JSONObjects, one recycled row per note with title, description, formatted
 * date, class and an attachment marker. getView reuses rows through a Holder kept in the view tag,
 * and setData reads each field by key on every bind.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteListAdapter extends BaseAdapter {

    Context context;
    ArrayList<JSONObject> list;
    ImageLoader imageLoader;

    public NoteListAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        initialize();
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new Holder();
            convertView = li.inflate(R.layout.row_note_list, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setView(View convertView, Holder holder) {
        holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
        holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
        holder.txt_std = (TextView) convertView.findViewById(R.id.txt_std);
        holder.imgv_attach = (ImageView) convertView.findViewById(R.id.imgv_attach);
    }

    /**
     * Each key must be present in the JSONObject. A missing key throws JSONException, which is
     * only printed, and the fields after it keep whatever the recycled row showed before.
     */
    private void setData(Holder holder, final int position) {
        try {
            holder.txt_title.setText(list.get(position).getString("title"));
            holder.txt_desc.setText(list.get(position).getString("description"));
            // note_date is passed through Utility.setDateMainFormate before it is displayed.
            holder.txt_date.setText(Utility.setDateMainFormate(list.get(position).getString("note_date")));
            // Standard and division are joined with " - "; for example, standard "5" and division
            // "A" show as "5 - A".
            holder.txt_std.setText(list.get(position).getString("standard") + " - " + list.get(position).getString("division"));

            // An empty note_media string means there is no attachment, so the icon is hidden; any
            // other value shows it. INVISIBLE keeps the icon's space, so the row layout does not
            // shift.
            if (list.get(position).getString("note_media").equals("")) {
                holder.imgv_attach.setVisibility(View.INVISIBLE);
            } else {
                holder.imgv_attach.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class Holder {
        TextView txt_title, txt_date, txt_desc, txt_std;
        ImageView imgv_attach;
    }
}
