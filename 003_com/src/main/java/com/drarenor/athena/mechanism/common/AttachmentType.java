/*
 * Maps a numeric upload mode to the attachment type string used in page configuration.
 */
package com.drarenor.athena.mechanism.common;

/**
 * 附件上传方式：ERP 的 upload_mode 对应页面附件配置的 type
 */
public enum AttachmentType {
    UPLOAD(1, "upload"),
    DOWNLOAD(2, "download");

    private final int mode;

    private final String value;

    AttachmentType(int mode, String value) {
        this.mode = mode;
        this.value = value;
    }

    /**
     * Scans the constants in turn and returns null for an unknown mode; for example, getValue(2)
     * gives "download" and getValue(3) gives null.
     */
    public static String getValue(int mode) {
        for (AttachmentType type : values()) {
            if (type.mode == mode) {
                return type.value;
            }
        }
        return null;
    }
}
