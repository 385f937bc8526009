/*
 * Answers error-project queries for the caller's tenant by passing the request unchanged, together
 * with the tenantId from the DWServiceContext profile, to ProjectViewProcessor.queryErrorPoject.
 */
package com.drarenor.athena.itsys.api.service.impl;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.itsys.api.service.IProjectLogQueryService;
import com.drarenor.athena.itsys.api.service.processor.ProjectViewProcessor;
import com.drarenor.athena.itsys.api.service.request.ErrorProjectRequest;
import com.drarenor.athena.itsys.api.service.response.ErrorProjectResonse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 项目日志查询服务
 */
public class ProjectLogQueryService implements IProjectLogQueryService {

    @Autowired
    private ProjectViewProcessor projectViewProcessor;

    /**
     * 查询当前租户出错的项目
     */
    @Override
    public ErrorProjectResonse queryErrorProject(ErrorProjectRequest request) {
        // Needs a service context with a tenantId profile entry; a missing entry passes null as
        // the tenant.
        String tenantId = (String) DWServiceContext.getContext().getProfile().get("tenantId");
        return projectViewProcessor.queryErrorPoject(request, tenantId);
    }
}
