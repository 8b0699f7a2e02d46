/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a row that
 * calls its listener when tapped.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.view.View;

import com.kenumir.materialsettings.MaterialSettings;

public class TextItem extends SettingsItem<TextItem> {

    public interface OnClickListener {
        void onClick(TextItem textItem);
    }

    private OnClickListener onClickListener;

    public TextItem(Context context, String name) {
        super(context, name);
    }

    public TextItem setOnclick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public View createView(MaterialSettings settings) {
        View row = createTextRow();
        row.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
        });
        return row;
    }
}
