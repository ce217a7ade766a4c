package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/**
 * A file sent with a message (table attachments). The state is an ordinal of
 * AttachmentConstants.UploadState; the file location is a local path or a content URI.
 */
public class AttachmentBean implements Serializable {
    private String attachmentId;
    private String msgId;
    private Integer state = 0;
    private String fileLocation;
    private String title;
    private byte[] thumbnail;
    private float imageRatio;
    private AttachmentOriginal original;

    public String getAttachmentId() { return attachmentId; }
    public void setAttachmentId(String attachmentId) { this.attachmentId = attachmentId; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public Integer getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getFileLocation() { return fileLocation; }
    public void setFileLocation(String fileLocation) { this.fileLocation = fileLocation; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public byte[] getThumbnail() { return thumbnail; }
    public void setThumbnail(byte[] thumbnail) { this.thumbnail = thumbnail; }
    // height / width of the image, 0 when unknown
    public float getImageRatio() { return imageRatio; }
    public void setImageRatio(float imageRatio) { this.imageRatio = imageRatio; }
    public AttachmentOriginal getOriginal() { return original; }
    public void setOriginal(AttachmentOriginal original) { this.original = original; }
}
