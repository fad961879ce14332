/*
 * Shows MenuData titles in a list, one row_menu row per item with a single TextView. getView
 * inflates a row only when no recycled view is given, keeps the TextView in a Holder tag, and
 * setData rebinds the row. On each bind setData runs setPadding (which gets the position) and
 * setFontStyle before setting the title text.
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
import com.elriLin.model.MenuData;

import java.util.ArrayList;

public class TempAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageLoader;
    /**
     * The empty list assigned here is replaced by the constructor argument.
     */
    ArrayList<MenuData> list = new ArrayList<>();

    public TempAdapter(Context context, ArrayList<MenuData> list) {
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new Holder();

            // Inflated with a null parent, so the row's layout params are not resolved against the
            // list.
            convertView = inflater.inflate(R.layout.row_menu, null);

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
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
    }

    private void setData(Holder holder, int position) {
        // Padding and font style are applied before the text on every bind, including for recycled
        // rows.
        setPadding(holder, position);

        setFontStyle(holder);

        // The title must not be null, because toString is called on it directly.
        holder.txt_title.setText(list.get(position).getTitle().toString());
    }

    // initialize image loader
    private void initialize() {
        // initialize image loader
        imageLoader = ImageLoader.getInstance();
    }

    private void setFontStyle(Holder holder) {
    }

    private void setPadding(Holder holder, int position) {
    }

    /**
     * Holds the row's TextView so findViewById runs once per inflated row.
     */
    private class Holder {
        TextView txt_title;
    }
}
