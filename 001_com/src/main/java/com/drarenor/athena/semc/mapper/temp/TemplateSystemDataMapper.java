/*
 * Queries TemplateSystemData rows by name, app codes, ids, a label request and a paging window, on
 * top of the generic BaseMapper operations. Four methods take tenantId as an explicit parameter,
 * and only selByIds opts out of the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.QueryLabelSystemReq;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.temp.TemplateSystemData;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface TemplateSystemDataMapper extends BaseMapper<TemplateSystemData> {

    /**
     * Returns a primitive int count for the given name, id and tenant, so the result can never be
     * null and can be compared with zero directly.
     */
    int countByParam(@Param("name") String name, @Param("id") Long id, @Param("tenantId") String tenantId);

    List<String> getDataNameList(@Param("dataType") Integer type, @Param("appCode") String appCode);


    /**
     * selectByPage and selectCountBy share appCodeList, req and tenantId, so a page of rows and
     * its total count come from the same filter. startNum and pageSize are passed through as
     * given, which means the caller works out the window.
     */
    List<TemplateSystemData> selectByPage(@Param(value = "appCodeList") List<AppLinkDTO> appCodeList,
                                  @Param(value = "req") QueryLabelSystemReq req,
                                  @Param(value = "startNum") Integer startNum,
                                  @Param(value = "pageSize") Integer pageSize, @Param(value = "tenantId") String tenantId);

    int selectCountBy(@Param(value = "appCodeList") List<AppLinkDTO> appCodeList, @Param(value = "req") QueryLabelSystemReq req, @Param(value = "tenantId") String tenantId);

    List<TemplateSystemData> getBySystemId(@Param("list") List<Long> tempIdList, @Param(value = "tenantId") String tenantId);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateSystemData> selByIds(@Param("ids") List<Long> customIds);

    TemplateSystemData getByInit(@Param("req") TemplateSystemData tenantTemplate);

    /**
     * Takes a Set, so any duplicate ids are dropped before the statement receives them.
     */
    List<TemplateSystemData> queryBySystemIdList(@Param("ids") Set<Long> ids);
}
