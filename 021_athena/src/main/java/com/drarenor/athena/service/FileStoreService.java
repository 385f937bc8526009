/*
 * Declares file storage: two MultipartFile uploads passed to an external helper, returning a URL
 * or a detailed result, and a stream upload whose returned id getFile later resolves.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.domain.FileStore;
import com.drarenor.athena.dto.FxUploadFileAResDto;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

public interface FileStoreService {

    String fxUploadFile(MultipartFile file, String tableNo, String dslCode) throws IOException;

    String uploadFile(InputStream inputStream, String fileName, String fileType);

    FileStore getFile(String fileId) throws IOException;

    FxUploadFileAResDto fxUploadFileA(MultipartFile file, String programCode) throws IOException;
}
