/*
 * Declares the MyBatis mapper for StandardApiVersion records, where each abstract method is bound
 * by its name to a mapped SQL statement. Each @Param name is the name that statement uses for the
 * argument, so renaming one breaks the binding. The inherited BaseMapperPlus methods add generic
 * CRUD and a throwing id lookup. Every query takes its tenant, team type, user and flag values
 * from the caller, and the interface holds no state of its own.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import cn.hutool.core.lang.Pair;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.drarenor.athena.apimgmt.model.ApiCountKeyValue;
import com.drarenor.athena.apimgmt.model.DirtyData;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtStandardApiVersionMapper extends BaseMapperPlus<StandardApiVersion> {

    List<StandardApiVersion> getVersionByApiId(@Param("apiId") Long apiId, @Param("userId") String userId, @Param("status") String status);

    List<StandardApiVersion> fetchApiVersionsByNameSimple(@Param("apiName") String apiName,
                                                          @Param("branch") String branch,
                                                          @Param("tenantId") String tenantId);

    List<StandardApiVersion> fetchApiVersionsByNameWithAuth(@Param("apiName") String apiName,
                                                            @Param("branch") String branch,
                                                            @Param("tTenantId") String tTenantId,
                                                            @Param("pTenantId") String pTenantId,
                                                            @Param("teamType") String teamType,
                                                            @Param("viewAllApi") boolean viewAllApi);

    List<StandardApiVersion> getByStatus(@Param("status") Long status, @Param("userId") String userId, @Param("tenantId") String tenantId, @Param("isVerifyAcct") boolean isVerifyAcct);

    List<ApiCountKeyValue> getApiCountByStatus(@Param("userId") String userId,
                                               @Param("tenantId") String tenantId,
                                               @Param("isVerifyAcct") boolean isVerifyAcct,
                                               @Param("approveStatusList")List<Integer> approveStatusList);

    /**
     * The method returns a single object, so MyBatis expects at most one row: no row gives null,
     * and more than one row throws TooManyResultsException.
     */
    StandardApiVersion fetchApiVersion(@Param("conditions") Map<String, String> conditions);

    List<StandardApiVersion> getByCategory(@Param("category") Long category, @Param("tenantId") String tenantId, @Param("teamType") String teamType, @Param("viewAllApi") boolean viewAllApi);

    List<DirtyData> queryDirtyData();

    List<Pair<Long, Long>> advanceStandardApiCountByVersionIds(@Param("versionIds") List<Long> versionIds);

    List<StandardApiVersion> fetchByConditions(@Param("conditions") Map<String, String> conditions, IPage<?> page);

    @MapKey("apiId")
    Map<Long, StandardApiVersion> selectLatestByApiId(List<Long> apiIds);

    /**
     * Returns the affected row count reported for the insert.
     */
    int insertList(@Param("list") List<StandardApiVersion> list, @Param("isUpdate") boolean isUpdate);

    List<StandardApiVersion> searchApi(@Param("searchContent") String searchContent);

    List<StandardApiVersion> selectByApiIdOrderByVersion(@Param("apiId") Long apiId);

    /**
     * Returns the number of rows the update changed, which is zero when nothing matches.
     */
    int updateVersionFlag(@Param("apiId") Long apiId, @Param("draftId") Long draftId, @Param("publishedId")Long publishedId, @Param("draftCode")int draftCode, @Param("publishedCode")int publishedCode);

    List<StandardApiVersion> selectByApiIds(@Param("apiIds") List<Long> apiIds);
}
