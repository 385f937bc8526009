package com.drarenor.athena.apimgmt.infra.http;

import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The file part of a multipart upload: part name, file name, content type and content.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultipartFile {

    private String name;
    private String fileName;
    private String contentType;
    private InputStream inputStream;
}
