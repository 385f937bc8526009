/*
 * Data access for project versions through MyBatis-Plus wrappers on their mapper. The lookups that
 * take a list, and deleteByIds, return an empty result without querying when given null or empty
 * input. Batch save and batch update run one insert or update per row rather than a single
 * statement. The sets of project ids are derived from the version rows themselves.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProjectVersionMapper;
import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtProjectVersionDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProjectVersionMapper, ProjectVersion, Long>
        implements ApiMgmtProjectVersionDao {

    @Override
    public List<ProjectVersion> getByProjectId(Long projectId) {
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersion>().eq(ProjectVersion::getProjectId, projectId));
    }

    @Override
    public List<ProjectVersion> getByProjectVersionName(String projectVersionName) {
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersion>().eq(ProjectVersion::getProjectVersionName, projectVersionName));
    }

    @Override
    public List<ProjectVersion> getByProjectVersionNames(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersion>().in(ProjectVersion::getProjectVersionName, list));
    }

    @Override
    public List<ProjectVersion> getByProjectVersionNames(Long projectId, List<String> names) {
        if (names == null || names.isEmpty()) {
            return new ArrayList<>();
        }
        // Both filters apply together, so only names that belong to the given project are
        // returned.
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersion>().eq(ProjectVersion::getProjectId, projectId)
                .in(ProjectVersion::getProjectVersionName, names));
    }

    @Override
    public List<ProjectVersion> queryProjectVersionByIdList(List<Long> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectBatchIds(list);
    }

    @Override
    public List<ProjectVersion> selectByProjectIds(List<Long> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        // Rows come back in ascending version id order.
        return baseMapper.selectList(new LambdaQueryWrapper<ProjectVersion>().in(ProjectVersion::getProjectId, list)
                .orderByAsc(ProjectVersion::getProjectVersionId));
    }

    @Override
    public Integer deleteByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            // Returns 0, the same type as the deleted-row count, when there is nothing to delete.
            return 0;
        }
        return baseMapper.deleteBatchIds(ids);
    }

    @Override
    public void batchUpdate(List<ProjectVersion> projectVersions) {
        // Each entity is updated by its id in its own statement, in list order.
        projectVersions.forEach(baseMapper::updateById);
    }

    @Override
    public void deleteByProjectId(Long id) {
        // Removes every version of the project in one statement.
        baseMapper.delete(new LambdaQueryWrapper<ProjectVersion>().eq(ProjectVersion::getProjectId, id));
    }

    @Override
    public void batchSave(List<ProjectVersion> projectVersions) {
        // Each row is inserted in its own statement, in list order.
        projectVersions.forEach(baseMapper::insert);
    }

    @Override
    public Set<Long> selectExistVersionProjectId(List<Long> projectIds) {
        if (projectIds == null || projectIds.isEmpty()) {
            return new HashSet<>();
        }
        // Projects with at least one version appear once in the set; ids with no versions are
        // simply absent.
        return selectByProjectIds(projectIds).stream().map(ProjectVersion::getProjectId).collect(Collectors.toSet());
    }

    @Override
    public Set<Long> selectExistVersionProjectId() {
        // selectList(null) applies no condition, so every version row is loaded to build the set.
        return baseMapper.selectList(null).stream().map(ProjectVersion::getProjectId).collect(Collectors.toSet());
    }
}
