/*
 * Sends a message with an attachment in two steps: the message is saved locally as uploading so it
 * shows at once, then a background thread posts the file as multipart form data and, once the
 * server returns the stored file's url, sends the message through ApiService. The upload's Call is
 * tracked in AttachmentStore while it runs. The package-level helpers are shared with
 * AttachmentDownloader: resolve builds server URLs, copy streams bytes while reporting a
 * percentage, and progress sends the broadcast the chat screen listens for.
 */
package org.belrito.iris.attachments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.request.SendMessageRequest;

import org.belrito.iris.database.DatabaseHelper;
import org.belrito.iris.datamodel.db.AttachmentBean;
import org.belrito.iris.datamodel.db.AttachmentOriginal;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.DynamicBranding;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Attachments of sent messages: image previews, the stored attachments, and the upload to the
 * server (POST attachments) before the message itself is sent.
 */
public class AttachmentManager {
    private static final String TAG = "AttachmentManager";
    private static AttachmentManager instance;

    public static synchronized AttachmentManager getInstance() {
        if (instance == null) {
            instance = new AttachmentManager();
        }
        return instance;
    }

    /** A 256 px JPEG thumbnail of the image and its ratio; null when the URI holds no image. */
    public AttachmentConstants.ImageInfo getImageInfo(Uri uri) {
        Bitmap thumbnail = ImageScaler.decode(AppUtils.getAppContext(), uri, 256);
        if (thumbnail == null) {
            return null;
        }
        // The ratio is height over width of the scaled thumbnail; a 256x192 thumbnail gives 0.75.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return new AttachmentConstants.ImageInfo(out.toByteArray(), (float) thumbnail.getHeight() / thumbnail.getWidth());
    }

    public AttachmentBean getAttachment(String msgId) {
        return DatabaseHelper.getInstance(AppUtils.getAppContext()).getAttachment(msgId);
    }

    /**
     * Stores the message with the attachment (so it shows at once), uploads the file with the
     * message id and recipients, then sends the message. A failed upload leaves the attachment in
     * STATE_UPLOAD_ERROR, from where the chat screen can send it again.
     */
    public void upload(final AttachmentBean attachment, final SendMessageRequest request, final String fileName,
                       final Uri uri, final ArrayList<String> recipients, final String mimeType) {
        final MessageBean message = request.getMessage();
        message.setIsSender(true);
        // The attachment is set and marked in progress before saveMessage so the stored message
        // already shows it uploading.
        message.setAttachments(new ArrayList<>(Collections.singletonList(attachment)));
        attachment.setState(AttachmentConstants.UploadState.STATE_UPLOAD_INPROGRESS.ordinal());
        ConversationStore.getInstance().saveMessage(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgId = attachment.getMsgId();
                try (InputStream in = AppUtils.getAppContext().getContentResolver().openInputStream(uri)) {
                    // The whole file is read into memory so contentLength is known and writeTo can
                    // replay the bytes if the body is written more than once.
                    final byte[] data = AppUtils.readBytes(in);
                    final MediaType type = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
                    RequestBody file = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return type;
                        }

                        @Override
                        public long contentLength() {
                            return data.length;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // Going through copy broadcasts upload progress for the message as the
                            // body is sent.
                            copy(new ByteArrayInputStream(data), sink.outputStream(), data.length, attachment.getMsgId());
                        }
                    };
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("msgId", msgId)
                            .addFormDataPart("recipients", TextUtils.join(",", recipients))
                            .addFormDataPart("file", fileName != null ? fileName : "attachment", file)
                            .build();
                    Call call = HttpManager.getInstance().getHttpClientConfig()
                            .newCall(new Request.Builder().url(resolve("attachments")).post(body).build());
                    AttachmentStore.getInstance().track(attachment.getAttachmentId(), call);
                    try (Response response = call.execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("Upload refused: " + response.code());
                        }
                        // The JSON reply must hold a url field; a missing field or unparsable body
                        // throws and ends in the error path.
                        attachment.setOriginal(new AttachmentOriginal(new JSONObject(response.body().string()).getString("url")));
                    }
                    attachment.setState(AttachmentConstants.UploadState.STATE_UPLOADED.ordinal());
                    // Runs only after a successful upload, so the message never goes out without
                    // its file.
                    ApiService.getInstance().sendMessage(request);
                } catch (Exception e) {
                    Logger.error(TAG, "Upload failed for " + msgId, e);
                    attachment.setState(AttachmentConstants.UploadState.STATE_UPLOAD_ERROR.ordinal());
                    ConversationStore.getInstance().saveMessage(message);
                } finally {
                    // Runs on success and failure alike: the transfer is untracked and a final 100
                    // closes the progress, since copy never sends 100 itself.
                    AttachmentStore.getInstance().done(attachment.getAttachmentId());
                    progress(msgId, 100);
                }
            }
        }).start();
    }

    /** A server path or URL made absolute against the server address. */
    static String resolve(String url) {
        String base = DynamicBranding.getServerUrl();
        if (!base.contains("://")) {
            base = "https://" + base;
        }
        // Without the trailing slash, a base with a path would have its last segment replaced by
        // the relative url instead of extended.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return HttpUrl.get(base).resolve(url).toString();
    }

    /** Copies the stream, announcing the percentage done for the message as it goes. */
    static void copy(InputStream in, OutputStream out, long total, String msgId) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        int last = -1;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            // An unknown or zero total reports 0 once. With total 20000 and full 8192-byte reads
            // this gives 40, then 81, and the final 100 is skipped.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            // Sending only changed values below 100 limits each transfer to at most 100 broadcasts
            // and leaves 100 to the caller.
            if (percent != last && percent < 100) {
                progress(msgId, percent);
                last = percent;
            }
        }
        out.flush();
    }

    /**
     * A local broadcast stays inside the app; its extras are the message id and the percent.
     */
    static void progress(String msgId, int percent) {
        LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(
                new Intent(AttachmentConstants.ACTION_PROGRESS).putExtra("msgId", msgId).putExtra("progress", percent));
    }
}
