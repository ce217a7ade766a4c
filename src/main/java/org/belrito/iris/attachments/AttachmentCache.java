/*
 * Keeps downloaded attachment files in the app's files/attachments folder and a memory cache of
 * decoded preview bitmaps keyed by attachment id. getPreview fills the cache lazily from a stored
 * thumbnail or the local file, and clear empties both the cache and the folder.
 */
package org.belrito.iris.attachments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.util.AppUtils;

import java.io.File;

/** Downloaded attachment files (files/attachments) and the previews decoded for the chat list. */
public class AttachmentCache {
    private static AttachmentCache instance;
    /**
     * LruCache's default size counts entries, so at most 40 previews stay in memory and the least
     * recently used goes first.
     */
    private final LruCache<String, Bitmap> previews = new LruCache<>(40);

    public static synchronized AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    /**
     * mkdirs runs on each call so the folder exists before anyone writes into it; an empty name
     * yields the folder itself, which clear relies on.
     */
    File getFile(String name) {
        File dir = new File(AppUtils.getAppContext().getFilesDir(), "attachments");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The attachment's preview: its stored thumbnail, else its local file scaled down; null if neither. */
    public Bitmap getPreview(AttachmentBean attachment) {
        Bitmap bitmap = previews.get(attachment.getAttachmentId());
        if (bitmap == null) {
            byte[] thumbnail = attachment.getThumbnail();
            if (thumbnail != null) {
                bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            } else if (attachment.getFileLocation() != null) {
                bitmap = ImageScaler.decode(AppUtils.getAppContext(), toUri(attachment.getFileLocation()), 480);
            }
            // Only successful decodes are cached, so a missing preview is tried again on the next
            // call.
            if (bitmap != null) {
                previews.put(attachment.getAttachmentId(), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Content and file URIs parse as they are; anything else is taken as a plain path, such as the
     * absolute path the downloader stores.
     */
    static Uri toUri(String location) {
        return location.startsWith("content:") || location.startsWith("file:") ? Uri.parse(location)
                : Uri.fromFile(new File(location));
    }

    /** Drops the previews and deletes the downloaded files. */
    public void clear() {
        previews.evictAll();
        File[] files = getFile("").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
