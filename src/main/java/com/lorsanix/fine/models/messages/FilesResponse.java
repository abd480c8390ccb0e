/*
 * The server's answer to a file upload: a success flag, the file's URL, and a video thumbnail
 * value.
 */
package com.lorsanix.fine.models.messages;

public class FilesResponse {

    private boolean success;
    private String url;
    private String videoThumbnail;

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }
}
