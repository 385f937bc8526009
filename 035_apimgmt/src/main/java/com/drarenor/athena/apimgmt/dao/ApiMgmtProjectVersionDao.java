/*
 * Declares data access for ProjectVersion records keyed by Long. It looks versions up by project,
 * by version name and by id lists, and it can batch save, batch update and delete them. It can
 * also report which project ids have versions.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.List;
import java.util.Set;

public interface ApiMgmtProjectVersionDao extends GenericDao<ProjectVersion, Long> {
    List<ProjectVersion> getByProjectId(Long projectId);

    List<ProjectVersion> getByProjectVersionName(String projectVersionName);

    List<ProjectVersion> getByProjectVersionNames(List<String> list);

    List<ProjectVersion> getByProjectVersionNames(Long projectId, List<String> names);

    List<ProjectVersion> queryProjectVersionByIdList(List<Long> list);

    List<ProjectVersion> selectByProjectIds(List<Long> list);

    Integer deleteByIds(List<Long> ids);

    void batchUpdate(List<ProjectVersion> projectVersions);

    void deleteByProjectId(Long id);

    void batchSave(List<ProjectVersion> projectVersions);

    /**
     * This overload limits the result to the given project ids, while the overload below takes no
     * arguments and has no project-id filter.
     */
    Set<Long> selectExistVersionProjectId(List<Long> projectIds);

    Set<Long> selectExistVersionProjectId();
}
