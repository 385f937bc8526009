package com.drarenor.athena.apimgmt;

/**
 * Paths and addresses taken from the settings at start (ApiMgmtConfig fills them).
 */
public class ApiMgmtApplicationParameter {

    /**
     * The fields without an initializer stay null until something assigns them at start.
     */
    public static String _FILE_EXPORT_PATH;
    public static String _FILE_TEMPLATE_PATH;
    public static String _TEMPLATE_FILE_NAME = "StandardApiTemplate.xlsx";
    public static String _EXPORT_TEMPLATE_FILE_NAME = "StandardApiExportTemplate.xlsx";
    public static String _DEV_PLATE_URL;
    public static String SYNC_DEV_URL;
}
