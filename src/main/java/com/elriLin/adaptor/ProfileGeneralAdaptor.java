/*
 * Feeds an ExpandableListView with profile sections, each parent holding a list of
 * ProfileGeneralChildData rows. Group headers are inflated fresh on every call and force their
 * group open, while child rows are recycled through a HolderChild in the view tag. A child row
 * titled as the mobile number becomes tappable for non-teacher users: once
 * Utility.checkAndRequestPermissions returns true, callDialog asks for confirmation and then
 * starts a phone call. Children are not selectable, so taps reach only the row's own click
 * listener.
 */
package com.elriLin.adaptor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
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
import com.elriLin.global.GlobalAppConfiguration;
import com.elriLin.global.Utility;
import com.elriLin.model.ProfileGeneralChildData;
import com.elriLin.model.ProfileGeneralParentData;

import java.util.ArrayList;

public class ProfileGeneralAdaptor extends BaseExpandableListAdapter {
    Context context;
    ArrayList<ProfileGeneralParentData> list = new ArrayList<ProfileGeneralParentData>();
    ImageLoader imageLoader;

    public ProfileGeneralAdaptor(Context context, ArrayList<ProfileGeneralParentData> list) {
        this.context = context;
        this.list = list;
        initialize();
    }

    private void initialize() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes straight from the parent's child list, so that list must not be
        // null.
        return list.get(groupPosition).getProfileGeneralChildData().size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getProfileGeneralChildData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, since the group position is not part of them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView;
        // A parent with an empty title gets the empty_view layout instead of a header, so its
        // children show without a visible section title. Header views are inflated anew on each
        // call and convertView is not reused. The expandGroup call after this keeps every group
        // open, undoing a user's collapse the next time the header is drawn. Its cast requires the
        // adapter to be attached to an ExpandableListView.
        if (list.get(groupPosition).getTitle().equals("")) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = li.inflate(R.layout.empty_view, null);
        } else {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            HolderParent holder = new HolderParent();
            rowView = li.inflate(R.layout.row_profile_general_parent, null);
            setViewParent(rowView, holder);
            setDataParent(holder, groupPosition);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        return rowView;
    }

    private void setViewParent(View convertView, HolderParent holder) {
        holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        holder.ll_parent_main = (LinearLayout) convertView.findViewById(R.id.ll_parent_main);
    }

    private void setDataParent(HolderParent holder, int groupPosition) {
        holder.txt_title.setText(list.get(groupPosition).getTitle().toString());
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HolderChild holderRow;
        // A null convertView means a new child row is inflated and its holder tagged; otherwise
        // the cached holder is reused and every field is rebound below.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holderRow = new HolderChild();
            convertView = li.inflate(R.layout.row_profile_general_child, null);
            setViewChild(convertView, holderRow);
            convertView.setTag(holderRow);
        } else {
            holderRow = (HolderChild) convertView.getTag();
        }

        setDataChild(holderRow, groupPosition, childPosition);
        return convertView;
    }

    private void setViewChild(View view, HolderChild holder) {
        holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_value = (TextView) view.findViewById(R.id.txt_value);
        holder.txt_sub_title = (TextView) view.findViewById(R.id.txt_sub_title);
        holder.txt_sub_value = (TextView) view.findViewById(R.id.txt_sub_value);
        holder.ll_main_value = (LinearLayout) view.findViewById(R.id.ll_main_value);
        holder.ll_row_main = (LinearLayout) view.findViewById(R.id.ll_row_main);
        holder.ll_sub_value = (LinearLayout) view.findViewById(R.id.ll_sub_value);
        holder.imgv_icon = (ImageView) view.findViewById(R.id.imgv_icon);
        holder.divider = view.findViewById(R.id.divider);
    }

    private void setDataChild(HolderChild holder, final int groupPosition, final int childPosition) {
        final ProfileGeneralChildData childData = list.get(groupPosition).getProfileGeneralChildData().get(childPosition);
        holder.txt_title.setText(childData.getTitle());

        // The listener is replaced on each bind. Only the mobile number row reacts, and only for
        // non-teacher users. If checkAndRequestPermissions returns false, the tap has no further
        // effect.
        holder.ll_row_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childData.getTitle().equals(context.getResources().getString(R.string.mobile_no))) {
                    if (!GlobalAppConfiguration.is_teacher) {
                        if (Utility.checkAndRequestPermissions(context)) {
                            callDialog(childData.getValue());
                        }
                    }
                }
            }
        });
        holder.txt_value.setText(childData.getValue());

        // The sub section is hidden only when both the sub title and the sub value are empty; if
        // either one has text, both are shown.
        if (childData.getSub_title().equals("") && childData.getSub_value().equals("")) {
            holder.ll_sub_value.setVisibility(View.GONE);
        } else {
            holder.ll_sub_value.setVisibility(View.VISIBLE);
            holder.txt_sub_title.setText(childData.getSub_title());
            holder.txt_sub_value.setText(childData.getSub_value());
        }
        holder.imgv_icon.setImageResource(childData.getIcon());
        holder.imgv_icon.setColorFilter(context.getResources().getColor(R.color.greay_image));

        // The divider is hidden under the last child of a group; with three children,
        // childPosition 2 equals 3 - 1, so that row drops its divider.
        if (childPosition == list.get(groupPosition).getProfileGeneralChildData().size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a yes/no confirmation dialog; Yes places a call to the given number and No just
     * closes the dialog.
     */
    public void callDialog(final String phone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.alert));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.call_dialog));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // For example, phone "12345" becomes the URI "tel:12345".
                callIntent.setData(Uri.parse("tel:" + phone));
                // ACTION_CALL needs the CALL_PHONE runtime permission, so the permission is
                // checked again when Yes is tapped and the call is not started without it.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(callIntent);

                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from treating children as clickable items, so row taps go
        // through the ll_row_main listener instead.
        return false;
    }

    private static class HolderParent {
        TextView txt_title;
        LinearLayout ll_parent_main;
    }

    private static class HolderChild {
        TextView txt_title, txt_value, txt_sub_title, txt_sub_value;
        ImageView imgv_icon;
        LinearLayout ll_main_value, ll_row_main, ll_sub_value;
        View divider;
    }
}
