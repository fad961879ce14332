/*
 * Drives a two-level expandable list. Each group is a ProfileGeneralParentData shown by its title,
 * and its children are ProfileGeneralChildData rows with a title and value plus an optional sub
 * title and sub value. Group and child views each follow the same steps: inflate once, cache the
 * views in a holder tag, then rebind by position. getGroupView also expands its group every time
 * it binds, so every group is displayed open. Ids are plain positions, stable ids are reported as
 * absent, and children cannot be selected.
 */
package com.elriLin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elriLin.R;
import com.elriLin.model.ProfileGeneralChildData;
import com.elriLin.model.ProfileGeneralParentData;

import java.util.ArrayList;

public class TransportationAdaptor extends BaseExpandableListAdapter {
    Context context;
    ImageLoader imageLoader;
    /**
     * Holds the groups; each group's own child list is indexed by childPosition.
     */
    ArrayList<ProfileGeneralParentData> list = new ArrayList<>();

    public TransportationAdaptor(Context context, ArrayList<ProfileGeneralParentData> list) {
        super();
        this.context = context;
        this.list = list;

        // initialize image loader
        initialize();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getProfileGeneralChildData().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group only, so children of different groups share ids.
        // This matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        HolderChild holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new HolderChild();

            // Inflated with a null parent, so the row's layout params are not resolved against the
            // list.
            view = inflater.inflate(R.layout.row_profile_general_child, null);

            // set view &find id by element name
            setViewChild(view, holder);

            view.setTag(holder);

        } else {
            holder = (HolderChild) view.getTag();
        }

        // set data in child list
        setDataChild(holder, groupPosition, childPosition);

        return view;
    }

    // initialize image loader
    private void initialize() {
        // initialize image loader
        imageLoader = ImageLoader.getInstance();
    }

    // find child row views by id
    private void setViewChild(View view, HolderChild holder) {

        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_value = (TextView) view.findViewById(R.id.txt_value);
        holder.txt_sub_title = (TextView) view.findViewById(R.id.txt_sub_title);
        holder.txt_sub_value = (TextView) view.findViewById(R.id.txt_sub_value);
        holder.ll_main_value = (LinearLayout) view.findViewById(R.id.ll_main_value);
        holder.ll_sub_value = (LinearLayout) view.findViewById(R.id.ll_sub_value);
        holder.imgv_icon = (ImageView) view.findViewById(R.id.imgv_icon);
        // The icon is hidden once, at inflation, so no child row here ever shows it.
        holder.imgv_icon.setVisibility(View.GONE);
        holder.divider = (View) view.findViewById(R.id.divider);
    }

    // fill child row; hide sub values when empty and divider on last child
    private void setDataChild(HolderChild holder, int groupPosition, int childPosition) {
        // Reads the child from its group's list; both positions must be in range for the current
        // data.
        ProfileGeneralChildData profileGeneralChildData = list.get(groupPosition).getProfileGeneralChildData().get(childPosition);

        holder.txt_title.setText(profileGeneralChildData.getTitle());
        holder.txt_value.setText(profileGeneralChildData.getValue());
        // The sub row is hidden only when both the sub title and the sub value are empty strings.
        // A sub title of "" with a sub value of "5 km" still shows the row, with a blank title,
        // and a null sub title throws here.
        if (profileGeneralChildData.getSub_title().equals("") && profileGeneralChildData.getSub_value().equals("")) {
            holder.ll_sub_value.setVisibility(View.GONE);
        } else {
            holder.ll_sub_value.setVisibility(View.VISIBLE);
            holder.txt_sub_title.setText(profileGeneralChildData.getSub_title());
            holder.txt_sub_value.setText(profileGeneralChildData.getSub_value());
        }

        // The divider is hidden under the last child of each group; a group with 3 children hides
        // it at childPosition 2. The else branch restores it on recycled rows.
        if (childPosition == list.get(groupPosition).getProfileGeneralChildData().size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    // SETTING THE NUMBER OF SUBITEMS
    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes straight from the group's list, so a group with an empty list
        // shows no children.
        return list.get(groupPosition).getProfileGeneralChildData().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        HolderParent holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new HolderParent();

            // Inflated with a null parent, so the row's layout params are not resolved against the
            // list.
            view = inflater.inflate(R.layout.row_profile_general_parent, null);

            // set view &find id by element name
            setViewParent(view, holder);

            view.setTag(holder);

        } else {
            holder = (HolderParent) view.getTag();
        }

        // set data in parent list
        setDataParent(holder, groupPosition);

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return view;
    }

    /**
     * Caches the group header's views so findViewById runs once per inflated header.
     */
    class HolderParent {
        TextView txt_title;
        LinearLayout ll_parent_main;
    }

    // find parent row views by id
    private void setViewParent(View view, HolderParent holder) {
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
        holder.ll_parent_main = (LinearLayout) view.findViewById(R.id.ll_parent_main);
    }

    // fill parent row
    private void setDataParent(HolderParent holder, int groupPosition) {
        // The group title must not be null, because toString is called on it directly.
        holder.txt_title.setText(list.get(groupPosition).getTitle().toString());
    }

    /**
     * Caches a child row's views, including the sub-value layout and the divider that setDataChild
     * toggles.
     */
    class HolderChild {
        TextView txt_title, txt_value, txt_sub_title, txt_sub_value;
        LinearLayout ll_main_value, ll_sub_value;
        ImageView imgv_icon;
        View divider;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change when the data changes and cannot be treated as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report as selectable.
        return false;
    }
}
