/*
 * Contract for file storage: upload with a storage name and FileInfo, download as an InputStream,
 * share a file or close its sharing by file name, refresh the token, and upload a file with a
 * Date.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.FileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public interface DmcService {
    /**
     * 上传文件
     *
     */
    String upload(File file, String storageFileName, FileInfo fileInfo);

    /**
     * 下载文件
     */
    InputStream download(String fileName);

    Map<String, Object> shareFile(String fileName);
    /**
     * 关闭分享的文件
     */
    void closeShareFile(String fileName);

    /**
     * 刷新令牌
     */
    void refreshToken();

    String uploadFile2Dmc(File file,Date uploadDate);
}
