package org.belrito.iris.attachments;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {
    /** The MIME type named by the URI's file extension, application/octet-stream when unknown. */
    public static String getMimeType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }
}
