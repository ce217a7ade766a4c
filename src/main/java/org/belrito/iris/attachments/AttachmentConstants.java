package org.belrito.iris.attachments;

/** Values shared by the attachment classes and the chat screen. */
public class AttachmentConstants {
    /** Body of a message that carries an attachment. */
    public static final String DEFAULT_BODY = "[Attachment]";
    /** Local broadcast of a transfer's progress: extras "msgId" (String) and "progress" (0-100). */
    public static final String ACTION_PROGRESS = "download_upload_progress";

    /** Where an attachment's file is; AttachmentBean keeps the ordinal. */
    public enum UploadState {
        STATE_UPLOADED, STATE_UPLOAD_INPROGRESS, STATE_UPLOAD_ERROR, STATE_DOWNLOADING, STATE_DOWNLOADED
    }

    /** A small JPEG preview of an image and its height / width ratio. */
    public static class ImageInfo {
        private final byte[] thumbnail;
        private final float ratio;

        public ImageInfo(byte[] thumbnail, float ratio) {
            this.thumbnail = thumbnail;
            this.ratio = ratio;
        }

        public byte[] getThumbnail() { return thumbnail; }
        public float getRatio() { return ratio; }
    }
}
