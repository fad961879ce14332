/*
 * Adapts a list of ClassStudentCommonList items to a spinner, using one custom row for both the
 * closed spinner and its dropdown. getView and getDropDownView both go through getCustomView,
 * which inflates spinner_dropdown_item once per recycled row, caches its TextView in a Holder
 * stored as the row's tag, and then calls setData. setData casts the item at the position, shows
 * its name, and colours the first entry grey and every other entry black. The list handed to the
 * constructor is the same one given to the superclass, so every element must be a
 * ClassStudentCommonList or the cast fails.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.model.ClassStudentCommonList;

import java.util.ArrayList;

public class SpinnerCustomAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    Context c;
    ArrayList list;
    ClassStudentCommonList arrayTemp;
    public Resources res;
    ImageLoader imageLoader;

    public SpinnerCustomAdapter(Context context, int textViewResourceId, ArrayList objects, Resources resLocal) {
        super(context, textViewResourceId, objects);
        c = context;
        list = objects;

        res = resLocal;

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initialize image loader
        initialize();
    }

    // this is for view appear in list when click on button;
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown entries reuse the closed-spinner row, so both states look the same.
        return getView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder;

        // A null convertView means no recycled row exists yet; otherwise the Holder saved in its
        // tag is reused and no views are looked up again.
        if (convertView == null) {
            holder = new Holder();

            row = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);

            // set view & find id by element name
            setView(row, holder);


            row.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // set data
        setData(holder, position);

        return row;
    }

    private void setView(View view, Holder holder) {
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
    }

    private void setData(Holder holder, int position) {
        // arrayTemp is overwritten on every bind, so it only ever holds the item for the row being
        // filled.
        arrayTemp = (ClassStudentCommonList) list.get(position);

        // Both branches set a colour so a recycled row never keeps the previous position's colour;
        // with three items, position 0 is grey and positions 1 and 2 are black.
        if (position == 0) {
            holder.txt_title.setTextColor(c.getResources().getColor(R.color.greay_font));
        } else {
            holder.txt_title.setTextColor(c.getResources().getColor(R.color.black_font));
        }

        holder.txt_title.setText(arrayTemp.getName()
                .toString());
    }


    // initialize image loader
    private void initialize() {
        // initialize image loader
        imageLoader = ImageLoader.getInstance();
    }

    private static class Holder {
        TextView txt_title;
    }
}
