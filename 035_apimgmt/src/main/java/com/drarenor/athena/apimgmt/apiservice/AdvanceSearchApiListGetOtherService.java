/*
 * Runs the shared advanced search, fills project data into the StandardApi of each found version,
 * then builds one info node per version for the request locale. The filling batches its lookups:
 * relations are set on the APIs first, then projects, projects having versions, and version names
 * are fetched once by distinct id and joined back in memory. The answer holds the page of nodes
 * and the page total.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersion;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 高级查询(其他): the same search as AdvanceSearchApiList, answered as {value: [...], pageTotal} with the project name
 * and bound project versions of each API.
 */
@Service
public class AdvanceSearchApiListGetOtherService extends AbstractAdvanceSearchService {

    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;
    @Autowired
    private ApiMgmtProjectDao projectDao;
    @Autowired
    private ApiMgmtProjectVersionDao projectVersionDao;

    public Map<String, Object> execute(String pRequestMsg) throws Exception {
        Page<StandardApiVersion> tPage = search(mapper.readTree(pRequestMsg), false);
        // Versions without a StandardApi are left out of the filling but still get a node below.
        // The APIs are filled in place before the nodes are built from the same objects.
        setProjectAndVersion(tPage.getList().stream().map(StandardApiVersion::getStandardApi).filter(Objects::nonNull).collect(Collectors.toList()));
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tValue = tResponse.putArray("value");
        tPage.getList().forEach(v -> tValue.add(ApiInfoNodeBuilder.apiInfo(v, ApiMgmtServiceContextHolder.getLocale())));
        tResponse.put("pageTotal", tPage.getPageTotal());
        // The anonymous TypeReference keeps the generic type, so Jackson converts to Map<String,
        // Object>.
        return mapper.convertValue(tResponse, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Fills project name, whether the project has versions, and the names of the bound versions of each API.
     */
    public void setProjectAndVersion(List<StandardApi> pApis) {
        // A null or empty list returns before any DAO call.
        if (CollUtil.isEmpty(pApis)) {
            return;
        }
        // Must run first, because the version ids below are read from the relations on each API.
        projectVersionRelationDao.fillProjectVersionRelations(pApis);
        List<Long> tProjectIds = pApis.stream().map(StandardApi::getProjectId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        // When no API has a project id, the relations stay filled but no project fields are set.
        if (tProjectIds.isEmpty()) {
            return;
        }
        // toMap would throw IllegalStateException on two projects with one id. APIs whose project
        // is not returned are skipped in the loop below.
        Map<Long, Project> tProjects = projectDao.queryByIdList(tProjectIds).stream().collect(Collectors.toMap(Project::getProjectId, Function.identity()));
        Set<Long> tWithVersions = projectVersionDao.selectExistVersionProjectId(tProjectIds);
        // Streams each API's relation list directly, so every API is expected to hold a non-null
        // list after the fill above.
        List<Long> tVersionIds = pApis.stream().flatMap(v -> v.getProjectVersionRelations().stream()).map(ProjectVersionRelation::getProjectVersionId)
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
        // The query is skipped when no relation has a version id. Ids the DAO does not return are
        // dropped later; for example, relations [7, 9] with only 7 found give one name.
        Map<Long, String> tVersionNames = tVersionIds.isEmpty() ? new HashMap<>() : projectVersionDao.queryProjectVersionByIdList(tVersionIds).stream()
                .collect(Collectors.toMap(ProjectVersion::getProjectVersionId, ProjectVersion::getProjectVersionName));
        for (StandardApi tApi : pApis) {
            Project tProject = tProjects.get(tApi.getProjectId());
            if (tProject == null) {
                continue;
            }
            tApi.setProjectName(tProject.getProjectName());
            tApi.setHasVersions(tWithVersions.contains(tProject.getProjectId()));
            // Names follow the order of the API's relations; ids without a name are left out.
            tApi.setProjectVersionNameList(tApi.getProjectVersionRelations().stream().map(ProjectVersionRelation::getProjectVersionId).filter(Objects::nonNull).map(tVersionNames::get)
                    .filter(Objects::nonNull).collect(Collectors.toList()));
        }
    }
}
