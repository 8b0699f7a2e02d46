/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a row with a
 * check box whose state is loaded from the storage under the item's key, and on a toggle saved
 * there before the listener is called.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettings;

public class CheckboxItem extends SettingsItem<CheckboxItem> {

    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckboxItem checkboxItem, boolean isChecked);
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckboxItem(Context context, String name) {
        super(context, name);
    }

    public CheckboxItem setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        return this;
    }

    protected CompoundButton createButton() {
        return new CheckBox(context);
    }

    @Override
    public View createView(MaterialSettings settings) {
        LinearLayout row = new LinearLayout(context);
        row.addView(createTextRow(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        CompoundButton button = createButton();
        button.setChecked(settings.getStorageInterface().load(getName(), false));
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settings.getStorageInterface().save(getName(), isChecked);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChange(this, isChecked);
            }
        });
        row.addView(button);
        row.setOnClickListener(v -> button.toggle());
        return row;
    }
}
