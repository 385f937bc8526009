package com.drarenor.athena.athena_deployer_service.http.workbench.req;

import lombok.Data;

/**
 * @Description: 工作台元素删除请求对象
 */
@Data
public class WorkbenchDeletePortalReqDto {
    /**
     * 应用标识
     */
    private String application;
    /**
     * 元素id
     */
    private Long portalId;
    /**
     * Workench/ElementPortal 所属租户id
     */
    private String tenantId;
}
