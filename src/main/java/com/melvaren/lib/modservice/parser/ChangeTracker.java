package com.melvaren.lib.modservice.parser;

/**
 * Remembers what kind of local data changed since the members were last told to sync
 * (IMService sends 10001 for manifest changes and 10002 for setting changes).
 */
public class ChangeTracker {

    public static final int MANIFEST = 1;
    public static final int SETTING = 2;

    private static int changes = 0;

    public static synchronized void markChanged(int type) {
        changes |= type;
    }

    public static void markDataChanged(int type) {
        markChanged(type);
    }

    public static synchronized boolean hasManifestChange() {
        return (changes & MANIFEST) != 0;
    }

    public static synchronized boolean hasSettingChange() {
        return (changes & SETTING) != 0;
    }

    public static synchronized void clearChanges() {
        changes = 0;
    }
}
