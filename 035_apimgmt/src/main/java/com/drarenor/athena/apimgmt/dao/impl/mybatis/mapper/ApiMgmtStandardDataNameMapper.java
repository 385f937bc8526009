/*
 * Declares the MyBatis mapper for StandardDataName records, with condition-map queries, a paged
 * fetch, and name, type and count lookups. Each @Param name must match the name that the mapped
 * statement uses.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.dao.impl.mybatis.MpPage;
import com.drarenor.athena.apimgmt.model.StandardDataName;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtStandardDataNameMapper extends BaseMapperPlus<StandardDataName> {

    Integer getRecordSize(@Param("conditions") Map<String, String> conditions);

    List<StandardDataName> fetch(@Param("conditions") Map<String, String> conditions, MpPage<StandardDataName> page);

    List<String> getAllDataName();

    List<String> getAllType(@Param("lang") String lang);

    List<StandardDataName> getDataNameOrderByTime();

    Long getDataNameCount();

    List<StandardDataName> getDataNameByApprovedStatus(@Param("approvedStatus") long approvedStatus, @Param("pOrderByBuildTime") boolean pOrderByBuildTime);

}
