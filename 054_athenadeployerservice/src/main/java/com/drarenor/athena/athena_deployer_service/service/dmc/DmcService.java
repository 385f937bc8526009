/*
 * Declares a file-service contract: refreshing a token, uploading a file for a tenant with
 * metadata and getting a String back, and downloading a stream by file id.
 */
package com.drarenor.athena.athena_deployer_service.service.dmc;

import com.drarenor.athena.athena_deployer_service.domain.dmc.FileInfo;

import java.io.File;
import java.io.InputStream;

public interface DmcService {

    void refreshToken();

    String upload(File file, String tenantId, FileInfo fileInfo);

    InputStream download(String fileId);
}
