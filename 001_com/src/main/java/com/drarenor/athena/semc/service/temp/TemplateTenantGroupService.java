/*
 * Declares the service contract for TemplateTenantGroup records over MyBatis-Plus IService,
 * covering groups and the TemplateTenantGroupItem entries inside them. Saving a group yields a
 * Long. Members are saved, listed by group id, paged and removed, and groups are queried,
 * status-changed and deleted.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.TemplateQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplateTenantGroup;
import com.drarenor.athena.semc.entity.temp.TemplateTenantGroupItem;

import java.util.List;

/**
 * <p>
 * 租户分组表 服务类
 * </p>
 *
 */
public interface TemplateTenantGroupService extends IService<TemplateTenantGroup> {


    Long saveTenantGroup(TemplateTenantGroup tenantGroup);

    Integer saveGroupTenant(TemplateTenantGroup tenantGroupReq);

    List<TemplateTenantGroupItem> queryGroupTenant(Long groupId);

    List<TemplateTenantGroup> selTenantGroup(TemplateTenantGroup tenantGroup);

    ResultPageBean pageQueryGroupTenant(TemplateQueryReq queryReq);

    Integer updateStatus(TemplateQueryReq queryReq);

    Integer delGroup(TemplateQueryReq queryReq);

    /**
     * Member deletion takes a list of ids, whereas group deletion and status change take a
     * TemplateQueryReq.
     */
    Integer delGroupTenant(List<Long> ids);

    List<TemplateTenantGroup> selGroupBy(TemplateTenantGroup tenantGroup);

}
