/*
 * Lombok @Data request body that names a model by code, carries prod and targetProd in AppInfo
 * and, for extension models, a flag, a main table and a list linking each extension table to its
 * parent model and app.
 */
package com.drarenor.athena.athena_deployer_service.dao;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class DeleteModelByEnvAndAppDto {
    private String code;
    private AppInfo appInfo;
    /**
     * Boxed, so it is null when the body omits it.
     */
    private Boolean extendModel;
    private String extendMainTable;

    private List<ExtendModelInfo> extendModelInfo;

    @Data
    public static class AppInfo{

        private String prod;
        private String targetProd;
    }
    @Data
    public static class ExtendModelInfo {
        @Schema(description = "扩展模型主表")
        private String parentModelCode;

        @Schema(description = "应用code")
        private String appCode;

        @Schema(description = "扩展表")
        private String currentModelCode;
    }
}
