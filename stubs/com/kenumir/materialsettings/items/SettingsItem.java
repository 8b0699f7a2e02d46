/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): what every
 * row of the settings list has, a key, a title and a subtitle. Setters chain.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;

public abstract class SettingsItem<T extends SettingsItem<T>> {

    protected final Context context;
    private final String name;
    private String title;
    private String subtitle;
    private TextView subtitleView;

    protected SettingsItem(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return (T) this;
    }

    public void updateSubTitle(String subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public abstract View createView(MaterialSettings settings);

    /** A padded row with the title over the subtitle. */
    protected LinearLayout createTextRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setText(title);
        row.addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setText(subtitle);
        row.addView(subtitleView);
        return row;
    }
}
