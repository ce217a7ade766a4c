/*
 * Downloads an attachment on a background thread into the attachments folder and broadcasts
 * progress while copying. The call is registered in AttachmentStore before the thread starts and
 * removed in finally. On success the file path and downloaded state are set; on failure the
 * partial file is deleted and the earlier state restored. Either way the attachment is saved to
 * the database and a 100 percent broadcast ends the progress.
 */
package org.belrito.iris.attachments;

import com.belrito.android.logging.Logger;

import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads attachments from the server into files/attachments and records the local file. */
public class AttachmentDownloader {
    private static final String TAG = "AttachmentDownloader";
    private static AttachmentDownloader instance;

    public static synchronized AttachmentDownloader getInstance() {
        if (instance == null) {
            instance = new AttachmentDownloader();
        }
        return instance;
    }

    /**
     * Fetches the attachment from url (absolute, or a path on the server) in the background. A
     * download of the same attachment already running is left alone unless force is set.
     */
    public void download(final AttachmentBean attachment, final String url, boolean force) {
        if (!force && AttachmentStore.getInstance().isActive(attachment.getAttachmentId())) {
            return;
        }
        // Kept so a failed download puts the attachment back where it was, for example
        // STATE_UPLOADED rather than STATE_DOWNLOADING.
        final int previous = attachment.getState();
        attachment.setState(AttachmentConstants.UploadState.STATE_DOWNLOADING.ordinal());
        AttachmentManager.progress(attachment.getMsgId(), 0);
        final Call call = HttpManager.getInstance().getHttpClientConfig()
                .newCall(new Request.Builder().url(AttachmentManager.resolve(url)).build());
        // Tracked before the thread starts so isActive already sees this download and cancelAll
        // can stop it.
        AttachmentStore.getInstance().track(attachment.getAttachmentId(), call);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = attachment.getTitle() != null ? attachment.getTitle() : "file";
                // The id prefix keeps two attachments with the same title from overwriting each
                // other's file.
                File file = AttachmentCache.getInstance().getFile(attachment.getAttachmentId() + "_" + name);
                try (Response response = call.execute()) {
                    // Non-2xx responses take the same failure path as I/O errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("Download refused: " + response.code());
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        AttachmentManager.copy(in, out, response.body().contentLength(), attachment.getMsgId());
                    }
                    attachment.setFileLocation(file.getAbsolutePath());
                    attachment.setState(AttachmentConstants.UploadState.STATE_DOWNLOADED.ordinal());
                } catch (IOException e) {
                    Logger.error(TAG, "Download failed: " + url, e);
                    file.delete();
                    attachment.setState(previous);
                } finally {
                    AttachmentStore.getInstance().done(attachment.getAttachmentId());
                    DatabaseHelper.getInstance(AppUtils.getAppContext()).saveAttachment(attachment);
                    AttachmentManager.progress(attachment.getMsgId(), 100);
                }
            }
        }).start();
    }
}
