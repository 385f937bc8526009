/*
 * Stores and reads the links between APIs and projects or project versions, and joins them with
 * project and version data. Lookups by sets of API ids go through selectByApiIds, which skips the
 * query for empty input. The fill methods attach each API's links to StandardApi objects. The DTO
 * methods resolve project names and version names with at most one extra query per kind, keyed by
 * the distinct ids found in the loaded links.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProjectVersionRelationMapper;
import com.drarenor.athena.apimgmt.dto.ApiProjectInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiProjectVerDTO;
import com.drarenor.athena.apimgmt.model.Project;
import com.drarenor.athena.apimgmt.model.ProjectVersion;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * The bindings of APIs to projects and project versions.
 */
@Primary
@Repository
public class ApiMgmtProjectVersionRelationDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProjectVersionRelationMapper, ProjectVersionRelation, Long>
        implements ApiMgmtProjectVersionRelationDao {

    /**
     * Both project DAOs are injected as lazy proxies, so the real beans are looked up on first
     * call rather than while this bean is built.
     */
    @Lazy
    @Autowired
    private ApiMgmtProjectDao projectDao;
    @Lazy
    @Autowired
    private ApiMgmtProjectVersionDao projectVersionDao;

    @Override
    public List<ProjectVersionRelation> getByProjectId(Long projectId) {
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersionRelation>().eq(ProjectVersionRelation::getProjectId, projectId));
    }

    @Override
    public List<ProjectVersionRelation> getByProjectVersionId(String projectVersionId) {
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersionRelation>().eq(ProjectVersionRelation::getProjectVersionId, projectVersionId));
    }

    @Override
    public List<ProjectVersionRelation> getByApiId(Long apiId) {
        // Runs the same query as selectByApiId.
        return selectByApiId(apiId);
    }

    @Override
    public int deleteByApiId(Long id) {
        return baseMapper.delete(new LambdaQueryWrapper<ProjectVersionRelation>().eq(ProjectVersionRelation::getApiId, id));
    }

    @Override
    public Long countByProjectId(Long projectId) {
        return baseMapper.selectCount(new LambdaQueryWrapper<ProjectVersionRelation>().eq(ProjectVersionRelation::getProjectId, projectId));
    }

    @Override
    public Long countByProjectVersionId(List<Long> list) {
        // A null or empty list counts as 0 without a query.
        if (CollUtil.isEmpty(list)) {
            return 0L;
        }
        return baseMapper.selectCount(new LambdaQueryWrapper<ProjectVersionRelation>().in(ProjectVersionRelation::getProjectVersionId, list));
    }

    @Override
    public List<ProjectVersionRelation> selectByApiId(Long apiId) {
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersionRelation>().eq(ProjectVersionRelation::getApiId, apiId));
    }

    @Override
    public void batchSave(List<ProjectVersionRelation> projectVersionRelations) {
        // A null list is treated as empty.
        CollUtil.emptyIfNull(projectVersionRelations).forEach(v -> {
            // When the relation carries its StandardApi, that entity's id overwrites apiId before
            // saving, so a relation built around a freshly saved API picks up its id.
            if (v.getStandardApi() != null) {
                v.setApiId(v.getStandardApi().getId());
            }
            saveOrupdate(v);
        });
    }

    @Override
    public List<ProjectVersionRelation> selectByApiIds(List<Long> list) {
        if (CollUtil.isEmpty(list)) {
            return new ArrayList<>();
        }
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersionRelation>().in(ProjectVersionRelation::getApiId, list));
    }

    @Override
    public void fillRelationToVersion(List<StandardApiVersion> apiVersions) {
        // Collects each version's StandardApi, skipping nulls and duplicates by equals, so every
        // API is filled once even when several versions share it.
        fillProjectVersionRelations(apiVersions.stream().map(StandardApiVersion::getStandardApi).filter(Objects::nonNull).distinct()
                .collect(Collectors.toList()));
    }

    @Override
    public void fillProjectVersionRelations(List<StandardApi> apis) {
        // One query loads the links for all the APIs, grouped by apiId.
        Map<Long, List<ProjectVersionRelation>> tByApi = selectByApiIds(apis.stream().map(StandardApi::getId).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(ProjectVersionRelation::getApiId));
        // Each API without links gets its own new empty list rather than null.
        apis.forEach(v -> v.setProjectVersionRelations(tByApi.getOrDefault(v.getId(), new ArrayList<>())));
    }

    @Override
    public Map<Long, List<ApiMgmtApiProjectVerDTO>> selectProjectVerMapByApi(List<Long> apiIds) {
        // Builds one DTO per link, grouped by API id; an API with no links has no key in the
        // result, and an empty id list gives an empty map.
        List<ProjectVersionRelation> tRelations = selectByApiIds(apiIds);
        Map<Long, String> tNames = versionNames(tRelations);
        Map<Long, List<ApiMgmtApiProjectVerDTO>> tResult = new HashMap<>();
        for (ProjectVersionRelation tRelation : tRelations) {
            ApiMgmtApiProjectVerDTO tDto = new ApiMgmtApiProjectVerDTO();
            tDto.setApiId(tRelation.getApiId());
            tDto.setProjectId(tRelation.getProjectId());
            tDto.setProjectVersionId(tRelation.getProjectVersionId());
            // The version name is null when the link has no version id or the version row is not
            // found.
            tDto.setProjectVersionName(tNames.get(tRelation.getProjectVersionId()));
            tResult.computeIfAbsent(tRelation.getApiId(), k -> new ArrayList<>()).add(tDto);
        }
        return tResult;
    }

    @Override
    public List<ApiProjectInfoDTO> selectApiProjectInfoByApiIds(List<Long> list) {
        List<ProjectVersionRelation> tRelations = selectByApiIds(list);
        Map<Long, String> tNames = versionNames(tRelations);
        // Distinct non-null project ids feed both the project lookup and the check for which
        // projects have versions.
        List<Long> tProjectIds = tRelations.stream().map(ProjectVersionRelation::getProjectId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        Map<Long, Project> tProjects = projectDao.queryByIdList(tProjectIds).stream().collect(Collectors.toMap(Project::getProjectId, Function.identity()));
        Set<Long> tWithVersions = projectVersionDao.selectExistVersionProjectId(tProjectIds);
        List<ApiProjectInfoDTO> tResult = new ArrayList<>();
        // The result has one DTO per link, not per API, so an API bound to two project versions
        // appears twice.
        for (ProjectVersionRelation tRelation : tRelations) {
            ApiProjectInfoDTO tDto = new ApiProjectInfoDTO();
            tDto.setApiId(tRelation.getApiId());
            Project tProject = tProjects.get(tRelation.getProjectId());
            // A link whose project is not found gets a null project name.
            tDto.setProjectName(tProject == null ? null : tProject.getProjectName());
            // For example, with projects 5 and 6 linked and versions existing only under 5, links
            // to 5 get true and links to 6 get false.
            tDto.setProjectHasVersion(tWithVersions.contains(tRelation.getProjectId()));
            tDto.setProjectVersionName(tNames.get(tRelation.getProjectVersionId()));
            tResult.add(tDto);
        }
        return tResult;
    }

    /**
     * Resolves version names with one query on the distinct non-null version ids of the links; the
     * map is keyed by version id.
     */
    private Map<Long, String> versionNames(List<ProjectVersionRelation> pRelations) {
        List<Long> tIds = pRelations.stream().map(ProjectVersionRelation::getProjectVersionId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        return projectVersionDao.queryProjectVersionByIdList(tIds).stream()
                .collect(Collectors.toMap(ProjectVersion::getProjectVersionId, ProjectVersion::getProjectVersionName));
    }
}
