/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a check box
 * item shown as a switch.
 */
package com.kenumir.materialsettings.items;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwitcherItem extends CheckboxItem {

    public SwitcherItem(Context context, String name) {
        super(context, name);
    }

    @Override
    protected CompoundButton createButton() {
        return new Switch(context);
    }
}
