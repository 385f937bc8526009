/*
 * Shared paths, size limits and image formats for assembly import and export.
 */
package com.drarenor.athena.constants;

import java.io.File;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * 组件导入导出常量；大小与图片格式可由 AssemblyProp 配置覆盖
 */
public class ImportExportConstants {

    public static final DateTimeFormatter EXPORT_TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static final String TEMP_DIR = System.getProperty("java.io.tmpdir") + File.separator + "assembly-export";

    public static int MAX_ZIP_SIZE_MB = 50;

    /**
     * Computed once at class load: 50 * 1024L * 1024L = 52,428,800 bytes. Assigning
     * MAX_ZIP_SIZE_MB later leaves this value unchanged, so an override has to set both fields.
     */
    public static long MAX_ZIP_SIZE_BYTES = MAX_ZIP_SIZE_MB * 1024L * 1024L;

    public static List<String> SUPPORTED_IMAGE_FORMATS = List.of("png", "jpg", "jpeg", "svg", "gif");
}
