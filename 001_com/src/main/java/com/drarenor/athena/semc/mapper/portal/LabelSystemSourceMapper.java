/*
 * Mapper for label-system sources, with statements keyed by data ids, system ids and component
 * source. It offers deletes and lookups by those keys, two batch inserts, and JSONObject listings
 * per tenant. It also has lookups driven by app links or label authorization VOs. Several
 * system-id statements bypass the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LabelSystemSourceMapper extends BaseMapper<LabelSystemSource> {

    /**
     * dataIdList is bound as dataIds, and the method returns the affected-row count.
     */
    Integer delByDataIds(@Param("dataIds") List<Long> dataIdList);

    /**
     * The tenant-line interceptor is skipped, so this delete by system id and component source is
     * not narrowed by tenant.
     */
    @InterceptorIgnore(tenantLine = "true")
    Integer delBySystemId(@Param("systemId") Long systemId, @Param("componentSource") Integer componentSource);

    List<LabelSystemSource> selByDataIds(@Param("dataIds") List<Long> dataIds, @Param("componentSource") Integer componentSource);

    /**
     * This lookup is also exempt from the tenant-line interceptor.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<LabelSystemSource> queryByCountDataId(@Param("systemId") Long systemId, @Param("componentSource") Integer componentSource);

    /**
     * The whole list is bound as list for one batch insert statement, and nothing is returned.
     */
    void insertBatch(@Param("list") List<LabelSystemSource> sources);

    /**
     * Uses the same list binding as insertBatch but maps to its own statement.
     */
    void insertItemBatch(@Param("list") List<LabelSystemSource> list);

    /**
     * Rows come back as untyped JSONObject maps rather than entities.
     */
    List<JSONObject> listBySystemId(@Param("tenantId") String tenantId, @Param("systemId") Long systemId, @Param("componentSource") Integer componentSource);

    /**
     * idList is bound as list, alongside tenantId and componentSource.
     */
    List<JSONObject> listByCondition(@Param("tenantId") String tenantId, @Param("componentSource") Integer componentSource, @Param("list") List<Long> idList);

    /**
     * The system id list is bound as systemIds and read without the tenant condition.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<LabelSystemSource> selBySystemIds(@Param("systemIds") List<Long> idList, @Param("componentSource") Integer componentSource);

    /**
     * appLinkDTOList is bound as appCodeList.
     */
    List<LabelSystemSource> listSourceByData(@Param("appCodeList") List<AppLinkDTO> appLinkDTOList);

    /**
     * The label authorization VOs are bound as labelList.
     */
    List<LabelSystemSource> listSourceByLabel(@Param("labelList") List<BizObjAuthRelBatchSystemVo> bizObjAuthRelBatchSystemVoList);
}
