// A stand-in for the platform's DAP framework: the share link of a DMC file.
package com.drarenor.dap.middleware.dmc.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ShareInfo {

    private String fileId;
    private String fileName;
    private String url;
}
