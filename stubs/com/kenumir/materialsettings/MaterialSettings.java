/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings, which no registry serves:
 * only the members SettingsActivity calls. Items show as rows of a scrolling list, in the order
 * they are added, and keep their state in the activity's storage.
 */
package com.kenumir.materialsettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.kenumir.materialsettings.items.SettingsItem;
import com.kenumir.materialsettings.storage.StorageInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class MaterialSettings extends AppCompatActivity {

    private final Map<String, SettingsItem> items = new HashMap<>();
    private StorageInterface storageInterface;
    private LinearLayout list;

    public abstract StorageInterface initStorageInterface();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageInterface = initStorageInterface();
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    public void addItem(SettingsItem item) {
        if (item.getName() != null) {
            items.put(item.getName(), item);
        }
        list.addView(item.createView(this));
    }

    public SettingsItem getItem(String name) {
        return items.get(name);
    }

    public StorageInterface getStorageInterface() {
        return storageInterface;
    }
}
