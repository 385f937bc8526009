/*
 * Request data naming a code and a nested AppInfo that holds prod and targetProd strings.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import lombok.Data;

@Data
public class DeleteModelByEnvAndAppDto {
    private String code;
    private AppInfo appInfo;

    /**
     * Static, so it can be created without an outer instance.
     */
    @Data
    public static class AppInfo{
        private String prod;
        private String targetProd;
    }
}
