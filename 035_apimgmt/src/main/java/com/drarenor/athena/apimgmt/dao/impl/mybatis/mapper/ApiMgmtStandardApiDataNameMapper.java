/*
 * MyBatis mapper for StandardApiDataName rows that are read, bulk-inserted and deleted by API
 * version id; showField is a nullable Boolean passed through.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StandardApiDataName;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtStandardApiDataNameMapper extends BaseMapperPlus<StandardApiDataName> {

    /**
     * 按API版本ID查询参数数据
     */
    List<StandardApiDataName> getByApiVerId(@Param("apiId") Long apiId, @Param("showField") Boolean showField);

    /**
     * 按API版本ID及参数类型查询参数数据
     */
    List<StandardApiDataName> getByApiVerIdAndMsgType(@Param("apiId") Long apiId, @Param("msgType") Integer msgType, @Param("showField") Boolean showField);

    List<StandardApiDataName> selectByVersionIds(@Param("versionIds") List<Long> versionIds);

    int insertList(@Param("list") List<StandardApiDataName> needInsert);

    /**
     * The Java argument apiId is bound here as apiVerId, while the getters bind it as apiId;
     * statements see only the bound names.
     */
    int deleteByApiVerId(@Param("apiVerId") Long apiId);
}
