/*
 * Fills each side menu row with the icon resource and title of its LeftDrawerMenuItem. getView
 * reuses a recycled row when one is given and inflates left_drawer_menu_item only when none is.
 * Each bind sets both the icon and the title, so a reused row never shows values from its earlier
 * item.
 */
package com.dalvotor.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotor.event.R;
import com.dalvotor.event.model.LeftDrawerMenuItem;

import java.util.List;

/**
 * Adapter per le voci del menu laterale
 */

public class LeftDrawerMenuItemAdapter extends ArrayAdapter<LeftDrawerMenuItem> {

    public LeftDrawerMenuItemAdapter(Context context, int resId,
                                     List<LeftDrawerMenuItem> items) {
        // The layout id passed to the parent class is not used by getView below, which always
        // inflates left_drawer_menu_item.
        super(context, resId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.left_drawer_menu_item, parent,
                    false);
        }
        // getItem reads from the list given to the constructor at the same position.
        LeftDrawerMenuItem leftDrawerMenuItem = getItem(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_menu_icon);
        // getIconResId must return a valid drawable resource id, or setImageResource fails.
        imageView.setImageResource(leftDrawerMenuItem.getIconResId());

        TextView textView = (TextView) convertView.findViewById(R.id.drawer_menu_text);
        textView.setText(leftDrawerMenuItem.getTitle());

        return convertView;
    }

}
