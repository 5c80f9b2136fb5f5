package com.mivitra.taxi.client.core.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.RVSSettingDB;

/**
 * Drawer rows: icon, title and, on the inbox row, the unread count read from RVSSettingDB each
 * time the row is drawn, so notifyDataSetChanged refreshes it.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context) {
        super(context, 0);
    }

    /**
     * List position of the item with this id, or -1 when there is none.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imvMenuIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvMenuTitle);
            holder.badge = (TextView) convertView.findViewById(R.id.tvMenuBadge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = getItem(position);
        holder.icon.setImageResource(item.getIcon());
        // A String title leaves the int title at 0.
        if (item.getTitle() != 0) {
            holder.title.setText(item.getTitle());
        } else {
            holder.title.setText(item.getTitleStr());
        }
        int unread = item.getId() == MenuItem.INBOX ? RVSSettingDB.getInstance(getContext()).getInboxNumber() : 0;
        if (unread > 0) {
            holder.badge.setText(String.valueOf(unread));
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView badge;
    }
}
