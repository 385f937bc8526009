package com.drarenor.athena.athena_deployer_service.http.workbench.req;

import lombok.Data;

/**
 * @Description: 工作台应用删除请求对象
 */
@Data
public class WorkbenchDeleteAppReqDto {
    /**
     * 应用标识
     */
    private String application;
    /**
     * Workench/ElementPortal 所属租户id
     */
    private String tenantId;
}
