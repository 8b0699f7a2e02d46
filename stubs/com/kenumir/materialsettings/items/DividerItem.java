/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a thin line
 * between rows of the settings list.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.kenumir.materialsettings.MaterialSettings;

public class DividerItem extends SettingsItem<DividerItem> {

    public DividerItem(Context context) {
        super(context, null);
    }

    @Override
    public View createView(MaterialSettings settings) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }
}
