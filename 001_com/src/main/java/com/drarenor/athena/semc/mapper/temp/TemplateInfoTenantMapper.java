/*
 * Reads, deletes and batch-inserts TemplateInfoTenant rows, keyed by template id lists or by a
 * sub-user together with group tenant ids and a selectType code. The select and the two deletes
 * bypass the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateInfoTenant;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateInfoTenantMapper extends BaseMapper<TemplateInfoTenant> {
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateInfoTenant> selectByTemp(@Param("templateIdList") List<Long> templateIdList);

    @InterceptorIgnore(tenantLine = "true")
    Integer delByTemp(@Param("templateIdList") List<Long> templateIdList);

    @InterceptorIgnore(tenantLine = "true")
    Integer delTenantBy(@Param("subUserId") String subUserId,@Param("groupTenantIds") List<String> groupTenantIds, @Param("selectType") Integer selectType);

    /**
     * The creating user id and the creation time are bound once, beside the list, as createUserId
     * and createTime, so every row in one call can share them. The time arrives as a preformatted
     * String. This is the only method here left under the tenant-line interceptor.
     */
    Integer batchInsertTenant(@Param("req")List<TemplateInfoTenant> tempInfoTenantList,
                              @Param("createUserId")String subUserID,
                              @Param("createTime")String nowDateTime);
}
