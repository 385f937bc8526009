package com.drarenor.athena.apimgmt.util;

import java.io.File;

public class ZipUtil {

    /**
     * Zips a directory (its content, not the directory itself) or a single file into pZipFilePath.
     */
    public static File zipDirOrFile(String pSrcPath, String pZipFilePath) {
        // The false flag leaves the source directory's own name out of the entry paths.
        return cn.hutool.core.util.ZipUtil.zip(pSrcPath, pZipFilePath, false);
    }
}
