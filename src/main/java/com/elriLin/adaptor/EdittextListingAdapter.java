package com.elriLin.adaptor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elriLin.R;
import com.elriLin.global.Utility;
import com.elriLin.model.AddImageListingData;

import java.util.ArrayList;

/**
 * Extra video URL rows: each row edits one item's imgPath and can be deleted. The list sits inside
 * a scroll view, so its height is re-measured after a delete.
 */
public class EdittextListingAdapter extends BaseAdapter {
    Context context;
    ArrayList<AddImageListingData> list;

    public EdittextListingAdapter(Context context, ArrayList<AddImageListingData> list) {
        super();
        this.context = context;
        this.list = list;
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

            convertView = inflater.inflate(R.layout.row_edittext_listing, null);

            // set view &find id by element name
            setView(convertView, holder);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // set data in child list
        setData(holder, position, (ListView) parent);

        return convertView;
    }

    private void setView(View view, final Holder holder) {
        holder.edt_url = (EditText) view.findViewById(R.id.edt_url);
        holder.imgv_delete = (ImageView) view.findViewById(R.id.imgv_delete);

        // The watcher writes into whichever item the row currently shows, so a recycled row
        // never writes into the item it showed before.
        holder.edt_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.data.setImgPath(s.toString());
            }
        });
    }

    private void setData(Holder holder, final int position, final ListView listView) {
        // holder.data must be set before setText, because setText fires the watcher. The watcher
        // then writes this item's own path back into it, not into the item the row showed before.
        holder.data = list.get(position);
        holder.edt_url.setText(list.get(position).getImgPath());

        holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at this bind. notifyDataSetChanged rebinds every
                // row, so the next click sees the current positions.
                list.remove(position);
                notifyDataSetChanged();
                // The height is re-measured after the rebind so that it matches the shorter list.
                Utility.setCommonListViewHeightBasedOnChildren(listView);
            }
        });
    }

    private class Holder {
        EditText edt_url;
        ImageView imgv_delete;
        AddImageListingData data;
    }
}
