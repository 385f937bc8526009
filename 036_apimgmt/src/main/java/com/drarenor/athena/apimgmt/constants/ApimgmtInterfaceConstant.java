/*
 * Holds the relative request paths this module uses for token analysis, tenant info, login, file
 * upload and sharing, metadata update and delete, translation, the designer API push, preset data
 * and internal login.
 */
package com.drarenor.athena.apimgmt.constants;

/**
 * The upload and share paths carry one %s placeholder, so String.format(DMC_UPLOAD_FILE_PATH, "a")
 * gives /api/dmc/v2/file/a/upload; the other paths are complete as written.
 */
public class ApimgmtInterfaceConstant {

    /**
     * IAM分析token路徑
     */
    public static final String IAM_ANALYZE_TOKEN_PATH = "/api/iam/v2/identity/token/analyze";

    /**
     * IAM分析當前路徑
     */
    public static final String IAM_CURRENT_PATH = "/api/iam/v2/tenant/dev/current/info";

    /**
     * DMC登錄路徑
     */
    public static final String DMC_LOGIN_PATH = "/api/dmc/v1/auth/login";

    /**
     * DMC上傳檔路徑
     */
    public static final String DMC_UPLOAD_FILE_PATH = "/api/dmc/v2/file/%s/upload";

    /**
     * DMC共享檔鏈結路徑
     */
    public static final String DMC_SHARED_FILE_LINK_PATH = "/api/dmc/v2/file/%s/share";

    /**
     * MDC元資料更新路徑
     */
    public static final String MDC_METADATA_UPDATE = "/restful/standard/mdc/StdApiMetadata/Update";

    /**
     * MDC元資料刪除路徑
     */
    public static final String MDC_METADATA_DELETE = "/restful/standard/mdc/StdApiMetadata/Delete";

    /**
     * DW翻譯服務路徑
     */
    public static final String DW_TRANSLATE_SERVICE_PATH = "/restful/service/translater/IDWTranslateService/translate";

    /**
     * 發布平台的API推送接口
     */
    public static final String DEV_PLATE_API_PATH = "/athena-designer/apiMetadata/upsertApiToDev";

    /**
     * API預置資料接口路徑
     */
    public static final String DEV_PLATE_PRESET_DATA_PATH = "/athena-designer/presetData/getPresetDataObject";

    /**
     * 取得集成開發Token
     */
    public static final String GET_INTEGRATION_TOKEN = "/api/iam/v2/identity/login/internal";
}
