package org.belrito.iris.util;

import java.io.File;

/** Deletes the files the signed-in user left on the device (photos taken for attachments). */
public class FileCleaner {

    public static void clean() {
        delete(new File(AppUtils.getStorageDir(), AppUtils.PHOTOS_FOLDER));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
