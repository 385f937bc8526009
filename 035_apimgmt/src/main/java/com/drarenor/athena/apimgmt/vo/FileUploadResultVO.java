package com.drarenor.athena.apimgmt.vo;

import lombok.Data;

/**
 * An exported file in the DMC: its name and share link; for an error detail file, the number of failed APIs.
 */
@Data
public class FileUploadResultVO {
    private String fileName;
    private String url;
    /**
     * When unset, detail defaults to false and failedNum to 0.
     */
    private boolean detail;
    private int failedNum;
}
