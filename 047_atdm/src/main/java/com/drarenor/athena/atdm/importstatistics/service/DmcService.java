/*
 * Contract for the DMC client: keeping its token current and streaming exported files by URL.
 */
package com.drarenor.athena.atdm.importstatistics.service;

import java.io.InputStream;

public interface DmcService {
    //刷新DMC服务连接的token
    void refreshToken();

    //获取dmc文件流
    InputStream getExportFileInputStream(String fileUrl);
}
