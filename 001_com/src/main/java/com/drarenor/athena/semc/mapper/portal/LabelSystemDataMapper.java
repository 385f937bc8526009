package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.QueryLabelSystemReq;
import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 标签数据字典表 Mapper 接口
 * </p>
 */
public interface LabelSystemDataMapper extends BaseMapper<LabelSystemData> {
    /**
     * Counts rows with the given name for a tenant; id is also a filter.
     */
    int countByParam(@Param("name") String name, @Param("id") Long id, @Param("tenantId") String tenantId);

    List<String> getDataNameList(@Param("dataType") Integer dataType, @Param("appCode") String appCode);

    /**
     * appDTOList is bound as appCodeList; startNum and pageSize select the page.
     */
    List<LabelSystemData> selectByPage(@Param("appCodeList") List<AppLinkDTO> appDTOList, @Param("req") QueryLabelSystemReq req, @Param("startNum") Integer startNum, @Param("pageSize") Integer pageSize, @Param("tenantId") String tenantId);

    /**
     * Count query paired with selectByPage; the filters must stay in step.
     */
    int selectCountBy(@Param("appCodeList") List<AppLinkDTO> appDTOList, @Param("req") QueryLabelSystemReq req, @Param("tenantId") String tenantId);

    /**
     * Loads rows by id across all tenants, because tenant-line filtering is skipped.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<LabelSystemData> selByIds(@Param("ids") List<Long> dataIdList);

    /**
     * The entity itself carries the lookup criteria under req.
     */
    LabelSystemData getByInit(@Param("req") LabelSystemData data);

    /**
     * Takes a Set, so duplicate system ids are removed before the query.
     */
    List<LabelSystemData> queryBySystemIdList(@Param("ids") Set<Long> systemIdList);

    /**
     * Filters by system ids and appCode.
     */
    List<LabelSystemData> queryAthenaAppList(@Param("systemIds") List<Long> systemIdList,@Param("appCode") String appCode);

    /**
     * Filters by data type, appCode and a list of work codes.
     */
    List<LabelSystemData> getDataByWork(@Param("dataType")Integer dataType, @Param("appCode") String appCode, @Param("workCodeList") List<String> workCodeList);

    /**
     * The id list is bound under the name list; the tenant is passed explicitly.
     */
    List<LabelSystemData> querySystemDataBySystemId(@Param("componentSource") Integer componentSource,@Param("list") List<Long> idList,@Param("tenantId") String tenantId);
}
