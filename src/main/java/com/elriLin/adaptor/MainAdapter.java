/*
 * Builds the home grid from the global menu list, taking its size and its item mapping from the
 * class-teacher flag in AppPrefrece. getCount and getMenuData must agree, so both read the flag on
 * every call. Each cell shows the item's title and icon, tinted by its colour when one is set.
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
import com.elriLin.model.MenuData;
import com.elriLin.sharedPrefrence.AppPrefrece;

/**
 * Home grid. A class teacher sees the whole GlobalAppConfiguration.menuDataList; others see item 0
 * and then the items from index 5, the same subset HomeFragment's tap handler maps to
 * (grid position p >= 1 is menu item p + 4).
 */
public class MainAdapter extends BaseAdapter {
    Context context;
    AppPrefrece appPrefrece;

    public MainAdapter(Context context) {
        super();
        this.context = context;
        // Preferences are read live, so a change of the teacher flag takes effect the next time
        // the grid asks for its count and its views.
        appPrefrece = new AppPrefrece(context);
    }

    @Override
    public int getCount() {
        // For a non-teacher the four items at indices 1 to 4 are dropped, e.g. a list of 12 gives
        // 8 cells.
        if (appPrefrece.getIsClassTeacher()) {
            return GlobalAppConfiguration.menuDataList.size();
        } else {
            return GlobalAppConfiguration.menuDataList.size() - 4;
        }
    }

    @Override
    public Object getItem(int position) {
        return getMenuData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            convertView = inflater.inflate(R.layout.row_main_grid, null);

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

    private MenuData getMenuData(int position) {
        // Worked mapping for a 12-item list and a non-teacher: position 0 gives item 0, position 1
        // gives item 5, and the last position, 7, gives item 11, the list's last index.
        if (appPrefrece.getIsClassTeacher() || position == 0) {
            return GlobalAppConfiguration.menuDataList.get(position);
        } else {
            return GlobalAppConfiguration.menuDataList.get(position + 4);
        }
    }

    private void setView(View view, Holder holder) {
        holder.imgv_icon = (ImageView) view.findViewById(R.id.imgv_icon);
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
    }

    private void setData(Holder holder, int position) {
        MenuData menuData = getMenuData(position);
        holder.txt_title.setText(menuData.getTitle());
        holder.imgv_icon.setImageResource(menuData.getIcon());

        // Colour 0 (attendance, leave) keeps the icon's own colours.
        if (menuData.getColor() != 0) {
            holder.imgv_icon.setColorFilter(menuData.getColor());
        } else {
            holder.imgv_icon.clearColorFilter();
        }
    }

    private class Holder {
        ImageView imgv_icon;
        TextView txt_title;
    }
}
