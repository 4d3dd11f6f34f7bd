/*
 * Binds each MoreAppsView to a row built from the given layout, setting the icon bitmap and the
 * name text. Items are supplied through the ArrayAdapter add methods.
 */
package com.torvavel.morApps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvavel.R;

/**
 * Shows each app's icon and name.
 */
public class MoreAppsAdapter extends ArrayAdapter<MoreAppsView> {
    private final int layout;

    public MoreAppsAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in; the layout must contain views with the ids
        // app_icon and app_name.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        MoreAppsView item = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageBitmap(item.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(item.name);
        return row;
    }
}
