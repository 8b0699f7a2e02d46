/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): where the
 * settings items load and save their values, by key.
 */
package com.kenumir.materialsettings.storage;

public interface StorageInterface {

    String load(String key, String defaultValue);

    boolean load(String key, boolean defaultValue);

    void save(String key, String value);

    void save(String key, boolean value);
}
