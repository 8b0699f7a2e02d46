/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a section
 * title in the settings list.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;

public class HeaderItem extends SettingsItem<HeaderItem> {

    public HeaderItem(Context context) {
        super(context, null);
    }

    @Override
    public View createView(MaterialSettings settings) {
        LinearLayout row = createTextRow();
        ((TextView) row.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
        return row;
    }
}
