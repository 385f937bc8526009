package com.drarenor.athena.ania.proxy.dmc.service;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

/**
 * Files in DMC (rest-url.dmc): upload, replacement, share links, and the sign-in token of ania's
 * DMC account.
 */
public interface DmcService {

    String getDmcToken();

    String upload(MultipartFile file, String fileName, String directoryId) throws IOException;

    /**
     * Replaces a file's content and returns the id to use from then on.
     */
    String cover(MultipartFile file, String fileId) throws IOException;

    /**
     * The share link of the file and when it expires.
     */
    Pair<String, Date> shareFile(String fileId);

    /**
     * A null expireDate falls back to the implementation's default.
     */
    Pair<String, Date> shareFile(String fileId, Date expireDate);
}
