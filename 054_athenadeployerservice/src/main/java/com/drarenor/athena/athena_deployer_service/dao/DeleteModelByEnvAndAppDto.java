/*
 * Carries a code plus an AppInfo that pairs a production environment with the environment awaiting
 * release.
 */
package com.drarenor.athena.athena_deployer_service.dao;

import lombok.Data;

@Data
public class DeleteModelByEnvAndAppDto {
    private String code;
    private AppInfo appInfo;

    @Data
    public static class AppInfo {
        // 生产环境
        private String prod;
        // 待发布环境
        private String targetProd;
    }
}
