/*
 * Declares workbench operations, each taking its own request DTO, plus one lookup of published
 * portals.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeleteAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeletePortalReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchSwitchReqDto;

import java.util.List;

public interface WorkbenchService {
    void deleteApp(WorkbenchDeleteAppReqDto workbenchDeleteAppReqDto);

    void deletePortal(WorkbenchDeletePortalReqDto workbenchDeletePortalReqDto);

    void deployApp(WorkbenchDeployAppReqDto workbenchDeployAppReqDto);

    void switchApp(WorkbenchSwitchReqDto switchDeployAppReqDto);

    /**
     * Takes numeric menu ids and a tenant id and returns the portals as an untyped JSONArray.
     */
    JSONArray getPortalsPublished(List<Long> menuIds, String tenantId);
}
