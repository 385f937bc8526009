package com.drarenor.athena.service.dmc;

import java.io.File;
import java.io.InputStream;

/**
 * 文件中心 DMC
 */
public interface DmcService {

    /**
     * @return 文件 id
     */
    String uploadFile2Dmc(File file);

    /**
     * @return 分享下载地址
     */
    String shareFile(String fileId);

    /**
     * The caller closes the returned stream.
     */
    InputStream download(String fileId);
}
