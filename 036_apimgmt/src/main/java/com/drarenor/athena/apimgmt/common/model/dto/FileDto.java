package com.drarenor.athena.apimgmt.common.model.dto;

import java.io.InputStream;

import lombok.Data;

@Data
public class FileDto {

    private String fileName;
    private String contentType;
    private long size;
    /**
     * The stream is only held here; this class neither opens nor closes it.
     */
    private InputStream inputStream;
}
