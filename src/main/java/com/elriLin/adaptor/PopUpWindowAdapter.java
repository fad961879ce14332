/*
 * Lists popup menu entries from PopWindowData, one recycled text row per entry, with the typeface
 * marking the selected entry. getView keeps a Holder in each row's tag, so setView looks up the
 * text view once and setData updates text and style on every bind.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.model.PopWindowData;

import java.util.ArrayList;

public class PopUpWindowAdapter extends BaseAdapter {
    ArrayList<PopWindowData> list = new ArrayList<PopWindowData>();
    Context context;
    ImageLoader imageLoader;

    public PopUpWindowAdapter(Context context, ArrayList<PopWindowData> list) {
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
            convertView = li.inflate(R.layout.row_popup_window, null);
            setView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setView(Holder holder, View v) {
        holder.txt_menu = (TextView) v.findViewById(R.id.txt_menu);
    }

    private void setData(Holder holder, int position) {
        holder.txt_menu.setText(list.get(position).getTitle());
        // The selected flag picks a bold typeface, otherwise a regular one. Both branches set a
        // typeface, so a reused row never keeps the style of its earlier entry. Typeface.create
        // asks for the family by name with the given style.
        if (list.get(position).isSelected()) {
            holder.txt_menu.setTypeface(Typeface.create("Sansation Bold", Typeface.BOLD));
        } else {
            holder.txt_menu.setTypeface(Typeface.create("Sansation Regular", Typeface.NORMAL));
        }
    }

    /**
     * Holds the single text view of a popup row.
     */
    private static class Holder {
        TextView txt_menu;
    }
}
