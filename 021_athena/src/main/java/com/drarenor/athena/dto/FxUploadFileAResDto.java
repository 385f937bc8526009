/*
 * A plain holder for an uploaded file's id, name, URL, size and type.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class FxUploadFileAResDto {

    private String fileId;
    private String name;
    private String url;
    private Long size;
    private String fileType;
}
