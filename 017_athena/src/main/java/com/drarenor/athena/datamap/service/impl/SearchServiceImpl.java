/*
 * Looks up applications visible to the current tenant or user, and projects and tasks tied to one
 * application. postAppProject and postAppTask read the application code from the request's query
 * map, fetch its relations of type "task" or "activity" from IKnowledgeGraphService, and collect
 * distinct relation codes. They then find Project or Task records through DataMapPickService,
 * passing on the request's eocInfo. A missing query map or code returns null rather than an empty
 * list.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.povo.SearchRequest;
import com.drarenor.athena.datamap.service.ISearchService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.spi.DatamapCacService;
import com.drarenor.athena.datamap.spi.IKnowledgeGraphService;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Lang
@Service
public class SearchServiceImpl implements ISearchService {

    @Autowired DatamapCacService datamapCacService;

    @Autowired IKnowledgeGraphService knowledgeGraphService;

    @Autowired DataMapPickService dataMapPickService;

    @Override
    public List<Application> postTenantApps(SearchRequest request) throws DWException {
        //获取租户授权应用
        String tenantId = ServiceUtils.getTenantId();
        // The tenant's authorized app codes are resolved to Application objects; the request
        // argument is not used.
        List<String> appCodes = datamapCacService.getAuthorizationsApplication(tenantId);
        List<Application> apps = knowledgeGraphService.applications(appCodes);
        return apps;
    }

    @Override
    public List<Application> postUserApps(SearchRequest request) throws DWException {
        //获取用户授权应用
        List<String> appCodes = datamapCacService.getAppAuth(null);
        List<Application> apps = knowledgeGraphService.applications(appCodes);
        return apps;
    }

    @Override
    public Object postAppProject(SearchRequest request) throws DWException {
        if(null==request.getQuery()){
            return null;
        }
        String appCode = (String) request.getQuery().get("code");
        if(null==appCode){
            return null;
        }
        List<ApplicationRelation> relations = knowledgeGraphService.relations(appCode, "task");

        // Duplicate relation codes are removed, e.g. [T1,T1,T2] becomes [T1,T2], and the list
        // becomes the "code" condition.
        List<String> codes = relations.stream().map(BaseEntity::getCode).distinct().collect(Collectors.toList());
        BasicQuery basicQuery=new BasicQuery();
        basicQuery.setQuery(new HashMap<>());
        basicQuery.getQuery().put("code", codes);
        // The caller's eocInfo is carried into the query passed to DataMapPickService.
        basicQuery.setEocInfo(request.getEocInfo());
        List<Project> projects = dataMapPickService.find(basicQuery, Project.class);
        return projects;
    }

    @Override
    public Object postAppTask(SearchRequest request) throws DWException {
        if(null==request.getQuery()){
            return null;
        }
        String appCode = (String) request.getQuery().get("code");
        if(null==appCode){
            return null;
        }
        // Codes of "activity" relations are looked up as Task records below.
        List<ApplicationRelation> relations = knowledgeGraphService.relations(appCode, "activity");

        List<String> codes = relations.stream().map(BaseEntity::getCode).distinct().collect(Collectors.toList());
        BasicQuery basicQuery=new BasicQuery();
        basicQuery.setQuery(new HashMap<>());
        basicQuery.getQuery().put("code", codes);
        basicQuery.setEocInfo(request.getEocInfo());
        List<Task> tasks = dataMapPickService.find(basicQuery, Task.class);
        return tasks;
    }
}
