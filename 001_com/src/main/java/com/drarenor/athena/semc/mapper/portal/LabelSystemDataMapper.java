/*
 * Mapper for the label-system data dictionary. Several queries are written inline as MyBatis
 * script SQL against t_label_system_data. The others take app link lists, a request object, tenant
 * ids and paging values. selectByPage and selectCountBy share the same app list, request and
 * tenant arguments.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Select;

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
    int countByParam(@Param("name") String name, @Param("id") Long id, @Param("tenantId") String tenantId);

    /**
     * Returns only the name column for rows whose data_type and app_code both match.
     */
    @Select("select name from t_label_system_data where data_type = #{dataType} and app_code = #{appCode}")

    List<String> getDataNameList(@Param("dataType") Integer dataType, @Param("appCode") String appCode);

    /**
     * appDTOList is bound as appCodeList, so the statement iterates AppLinkDTO objects under that
     * name. startNum and pageSize are explicit paging arguments.
     */
    List<LabelSystemData> selectByPage(@Param("appCodeList") List<AppLinkDTO> appDTOList, @Param("req") QueryLabelSystemReq req, @Param("startNum") Integer startNum, @Param("pageSize") Integer pageSize, @Param("tenantId") String tenantId);

    /**
     * Takes the same filters as selectByPage but no paging values, and returns an int.
     */
    int selectCountBy(@Param("appCodeList") List<AppLinkDTO> appDTOList, @Param("req") QueryLabelSystemReq req, @Param("tenantId") String tenantId);

    /**
     * dataIdList is bound as ids, and the tenant-line interceptor adds no tenant condition.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<LabelSystemData> selByIds(@Param("ids") List<Long> dataIdList);

    /**
     * The single argument is bound as req, so the statement refers to its fields as req.field.
     */
    LabelSystemData getByInit(@Param("req") LabelSystemData data);

    /**
     * The foreach expands each id into its own placeholder, so {3,7} gives id in (?,?). The set
     * must therefore be non-empty to form a valid IN list.
     */
    @Select("<script>select * from t_label_system_data where id in <foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    List<LabelSystemData> queryBySystemIdList(@Param("ids") Set<Long> systemIdList);

    /**
     * Uses the same IN expansion over systemIds, further restricted to one app_code.
     */
    @Select("<script>select * from t_label_system_data where app_code = #{appCode} and id in <foreach collection='systemIds' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    List<LabelSystemData> queryAthenaAppList(@Param("systemIds") List<Long> systemIdList,@Param("appCode") String appCode);

    /**
     * The work_code condition is added only for a non-null, non-empty list. With null or an empty
     * list, every row of that dataType and appCode is returned.
     */
    @Select("<script>select * from t_label_system_data where data_type = #{dataType} and app_code = #{appCode}<if test='workCodeList != null and workCodeList.size() > 0'> and work_code in <foreach collection='workCodeList' item='w' open='(' separator=',' close=')'>#{w}</foreach></if></script>")
    List<LabelSystemData> getDataByWork(@Param("dataType")Integer dataType, @Param("appCode") String appCode, @Param("workCodeList") List<String> workCodeList);

    /**
     * tenant_id is matched explicitly. A non-null componentSource is compared with the
     * data_category column; null drops that condition.
     */
    @Select("<script>select * from t_label_system_data where tenant_id = #{tenantId} and id in <foreach collection='list' item='id' open='(' separator=',' close=')'>#{id}</foreach><if test='componentSource != null'> and data_category = #{componentSource}</if></script>")
    List<LabelSystemData> querySystemDataBySystemId(@Param("componentSource") Integer componentSource,@Param("list") List<Long> idList,@Param("tenantId") String tenantId);
}
