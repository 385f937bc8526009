/*
 * Declares data access for ProjectVersionRelation records keyed by Long, which link APIs to
 * projects and project versions. Besides lookups, counts and deletes by api, project or version
 * id, it has fill methods that return void and so write relation data into the StandardApiVersion
 * and StandardApi lists they are given. It also has a query that returns project-version DTOs
 * grouped in a map keyed by api id.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.dto.ApiProjectInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiProjectVerDTO;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.List;
import java.util.Map;

public interface ApiMgmtProjectVersionRelationDao extends GenericDao<ProjectVersionRelation, Long> {

    List<ProjectVersionRelation> getByProjectId(Long projectId);

    /**
     * Takes the project version id as a String, while countByProjectVersionId takes version ids as
     * a List<Long>.
     */
    List<ProjectVersionRelation> getByProjectVersionId(String projectVersionId);

    List<ProjectVersionRelation> getByApiId(Long apiId);

    int deleteByApiId(Long id);

    Long countByProjectId(Long projectId);

    Long countByProjectVersionId(List<Long> list);

    List<ProjectVersionRelation> selectByApiId(Long apiId);

    void batchSave(List<ProjectVersionRelation> projectVersionRelations);

    List<ProjectVersionRelation> selectByApiIds(List<Long> list);

    /**
     * 将关联信息填充到版本
     * @param apiVersions
     */
    void fillRelationToVersion(List<StandardApiVersion> apiVersions);

    /**
     * 查询接口信息，并序列化项目版本关系信息至接口对象
     * @param apis: 接口对象
     */
    void fillProjectVersionRelations(List<StandardApi> apis);

    /**
     * 获取 api 项目关联关系
     * @param apiIds
     * @return
     */
    Map<Long, List<ApiMgmtApiProjectVerDTO>> selectProjectVerMapByApi(List<Long> apiIds);

    List<ApiProjectInfoDTO> selectApiProjectInfoByApiIds(List<Long> list);
}
