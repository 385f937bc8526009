package com.drarenor.athena.apimgmt.infra.prop;

import lombok.Data;

/**
 * DMC file store: address, account and bucket of the exported files.
 */
@Data
public class ApiMgmtDmcProp {
    private String url;
    private String username;
    private String password;
    private String bucket;
    private String shareUrl;
}
