/*
 * MyBatis mapper for StandardApi that runs the advanced search over WhereCondition lists, the
 * paged API list with versions, counts by approval status, saves and lookups by key. The search
 * methods take tenantId, teamType, queryByCreator and viewAllApi, and the list methods take
 * schemaName, param, ew, tenantId, teamType and viewAllApi. The list query comes as a pair:
 * queryApiListWithVersion_count gives the total and queryApiListWithVersion gives the page for the
 * same arguments. countByApproveStatus returns one Pair per status, holding the status value and
 * its count.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import cn.hutool.core.lang.Pair;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.MpPage;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.WhereCondition;
import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiKeyDTO;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtStandardApiMapper extends BaseMapperPlus<StandardApi> {
    /**
     * Binding is by name, so the Java order of tenantId and teamType here is the reverse of
     * advanceApiSearchVersionIds and advanceStandardApiCountSearch; callers must follow each
     * signature.
     */
    List<StandardApi> advanceSearch(@Param("conditionList") List<WhereCondition> conditionList, @Param("tenantId") String tenantId, @Param("teamType") String teamType,
                                    @Param("queryByCreator") boolean queryByCreator, @Param("viewAllApi") boolean viewAllApi);

    List<Long> advanceApiSearchVersionIds(@Param("conditionList") List<WhereCondition> conditionList, @Param("teamType") String teamType, @Param("tenantId") String tenantId
            , @Param("queryByCreator") boolean queryByCreator, @Param("viewAllApi") boolean viewAllApi, MpPage<?> page);

    List<StandardApiVersion> selectVersionsByIds(@Param("versionIds") List<Long> versionIds);


    /**
     * Despite the name, it returns a list of Long values rather than a single number, built from
     * the same conditions and flags as the search.
     */
    List<Long> advanceStandardApiCountSearch(@Param("conditionList") List<WhereCondition> conditionList, @Param("teamType") String teamType, @Param("tenantId") String tenantId, @Param("queryByCreator") boolean queryByCreator, @Param("viewAllApi") boolean viewAllApi);

    /**
     * Returns a StandardApi rather than a row count; cleanProjectRelation is bound as a flag for
     * the statement.
     */
    StandardApi saveApi(@Param("api") StandardApi standardApi, @Param("cleanProjectRelation") boolean cleanProjectRelation);


    /**
     * All keys go in one list bound as apiKeys, so a single call resolves many APIs.
     */
    List<ApiMgmtApiInfoDTO> queryByKey(@Param("apiKeys") List<ApiMgmtApiKeyDTO> apiKeys);

    /**
     * API列表查询总数
     *
     * @param page      分页
     * @param param     查询条件
     * @param ew        查询条件
     * @return 符合条件的记录数
     */
    Long queryApiListWithVersion_count(MpPage<StandardApiBo> page,
                                       @Param("schemaName") String schemaName,
                                       @Param("param") ApiListQueryDTO param,
                                       @Param("ew") QueryWrapper<StandardApi> ew,
                                       @Param("tenantId") String tenantId,
                                       @Param("teamType") String teamType,
                                       @Param("viewAllApi") Boolean viewAllApi);

    /**
     * API列表查询
     *
     * @param page      分页
     * @param param     查询条件
     * @param ew        查询条件
     * @return 用于API列表查询的业务对象
     */
    List<StandardApiBo> queryApiListWithVersion(MpPage<StandardApiBo> page,
                                                @Param("schemaName") String schemaName,
                                                @Param("param") ApiListQueryDTO param,
                                                @Param("ew") QueryWrapper<StandardApi> ew,
                                                @Param("tenantId") String tenantId,
                                                @Param("teamType") String teamType,
                                                @Param("viewAllApi") Boolean viewAllApi);

    /**
     * 安审状态分组统计
     *
     * @param ew    查询条件
     * @return key为状态枚举值、value为该状态数量
     */
    List<Pair<Integer, Long>> countByApproveStatus(@Param("ew") QueryWrapper<StandardApi> ew,
                                                   @Param("schemaName") String schemaName,
                                                   @Param("param") ApiListQueryDTO param,
                                                   @Param("tenantId") String tenantId,
                                                   @Param("teamType") String teamType,
                                                   @Param("viewAllApi") Boolean viewAllApi);

    int updateProjectToNull(Long id);

    /**
     * Loads one StandardApiBo using both the API id and the version id.
     */
    StandardApiBo queryBoById(@Param("apiId") Long apiId,
                              @Param("verId") Long verId);
}
