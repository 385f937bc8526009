/*
 * MyBatis mapper for ProjectVersion rows. The Set results collapse repeated project ids, and
 * batchSave writes a whole list with an isUpdate flag bound for the statement.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtProjectVersionMapper extends BaseMapperPlus<ProjectVersion> {
    Set<Long> selectExistProjectId(@Param("projectIds") List<Long> projectIds);
    Set<Long> selectAllExistProjectId();
    void batchSave(@Param("list") List<ProjectVersion> list, @Param("isUpdate") boolean isUpdate);
}
