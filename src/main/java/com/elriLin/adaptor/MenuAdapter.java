/*
 * Lists every entry of the global menu list in the drawer with its title and icon. It reads
 * GlobalAppConfiguration.menuDataList on each call and keeps no copy, so after
 * notifyDataSetChanged the drawer reflects the list's current contents.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriLin.R;
import com.elriLin.global.GlobalAppConfiguration;

/**
 * Drawer menu: one row per GlobalAppConfiguration.menuDataList item, in list order, so the
 * drawer's click handler can index that list by position.
 */
public class MenuAdapter extends BaseAdapter {
    Context context;

    public MenuAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is no class-teacher filter here, unlike the home grid, so all menu items appear.
        return GlobalAppConfiguration.menuDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return GlobalAppConfiguration.menuDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = null;

        // Rows are inflated only when no recycled view is offered; otherwise the Holder stored in
        // the tag supplies the views already found.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            convertView = inflater.inflate(R.layout.row_menu_drawer, null);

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
        holder.imgv_icon = (ImageView) view.findViewById(R.id.imgv_icon);
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
    }

    private void setData(Holder holder, int position) {
        holder.txt_title.setText(GlobalAppConfiguration.menuDataList.get(position).getTitle());
        holder.imgv_icon.setImageResource(GlobalAppConfiguration.menuDataList.get(position).getIcon());

        // Colour 0 (attendance, leave) keeps the icon's own colours.
        if (GlobalAppConfiguration.menuDataList.get(position).getColor() != 0) {
            holder.imgv_icon.setColorFilter(GlobalAppConfiguration.menuDataList.get(position).getColor());
        } else {
            holder.imgv_icon.clearColorFilter();
        }
    }

    private class Holder {
        ImageView imgv_icon;
        TextView txt_title;
    }
}
