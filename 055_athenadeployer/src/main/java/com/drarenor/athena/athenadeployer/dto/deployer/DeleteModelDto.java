/*
 * Request data for deleting models: an application, its appToken and ModelInfo entries giving
 * serviceCode, targetProd and modelCode.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import java.util.List;

import lombok.Data;

@Data
public class DeleteModelDto {
    private String application;
    List<ModelInfo> modelInfoList;
    private String appToken;
    @Data
    public static class ModelInfo{
        private String serviceCode;
        private String targetProd;
        private String modelCode;
    }
}
