package com.torvavel.morApps;

import android.graphics.Bitmap;

/**
 * One row of the more-apps list.
 */
public class MoreAppsView {
    final String name;
    final Bitmap icon;

    public MoreAppsView(String name, Bitmap icon) {
        this.name = name;
        this.icon = icon;
    }
}
