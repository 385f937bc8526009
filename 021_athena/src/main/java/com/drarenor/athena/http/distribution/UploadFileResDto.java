/*
 * Holds what the upload reply returns for a file: id, name, type, size and URL.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

@Data
public class UploadFileResDto {

    private Object id;
    private String fileName;
    private String fileType;
    private Long fileSize;
    private String url;
}
