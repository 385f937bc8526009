// A stand-in for the platform's DAP framework: a file uploaded to a DW service.
package com.drarenor.app.service;

import java.io.InputStream;

import lombok.Data;

@Data
public class DWFile {

    private String fileName;
    private String contentType;
    private long size;
    private InputStream inputStream;
}
