/*
 * MyBatis mapper for ProjectVersionRelation rows, plus lookups of project and version names by API
 * id. Both lookups bind their list as apiIds, whatever the Java parameter is called.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.dto.ApiProjectInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiProjectVerDTO;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtProjectVersionRelationMapper extends BaseMapperPlus<ProjectVersionRelation> {

    /**
     * Returns the row count that MyBatis reports for the statement.
     */
    int saveList(@Param("list") List<ProjectVersionRelation> list, @Param("isUpdate") boolean isUpdate);

    List<ApiMgmtApiProjectVerDTO> selectProjectVersionNamesByApiIds(@Param("apiIds") List<Long> apiIdList);

    /**
     * 根据API ID列表，获取API与项目信息(项目名称及项目版本)对应关系
     */
    List<ApiProjectInfoDTO> selectApiProjectInfoByApiIds(@Param("apiIds") List<Long> apiVerIds);
}
