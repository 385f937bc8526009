/*
 * Uploads files and builds download links for them; every operation may throw any checked
 * exception.
 */
package com.drarenor.athena.apimgmt.infra.file;

import java.io.File;

public interface ApiMgmtFileService {

    String uploadFile(File file, String fileName) throws Exception;

    String generateDownloadLink(String fileUrl) throws Exception;

    String uploadFileAndGenerateDownloadLink(File file, String fileName) throws Exception;
}
