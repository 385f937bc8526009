// A stand-in for the platform's DAP framework: a file kept by DMC.
package com.drarenor.dap.middleware.dmc.model;

import lombok.Data;

@Data
public class FileInfo {

    private String id;
    private String fileName;
    private String directoryId;
    private String extension;
    private long size;
}
