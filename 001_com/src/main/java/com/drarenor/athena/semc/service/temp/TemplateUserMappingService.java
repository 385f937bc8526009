/*
 * Declares the service contract for TemplateUserMapping records over MyBatis-Plus IService. It
 * lists mappings for a tenant sid, pages and lists TemplateUserTenant entries, saves a list of
 * mappings, and deletes by user id or by id list.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.TemplateQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplateUserMapping;
import com.drarenor.athena.semc.entity.temp.TemplateUserTenant;

import java.util.List;

/**
 * <p>
 * 参照用户信息表 服务类
 * </p>
 *
 */
public interface TemplateUserMappingService extends IService<TemplateUserMapping> {


    List<TemplateUserMapping> selAllMappingUser(String tenantSid);

    ResultPageBean pageQueryUserTenant(TemplateQueryReq queryReq);

    ResultPageBean pageLongUserTenant(TemplateQueryReq queryReq);

    List<TemplateUserTenant> getLongUserTenant();

    List<TemplateUserTenant> queryUserAllTenant(Long userId);

    /**
     * Saves a whole list of TemplateUserMapping in one call and returns an Integer rather than the
     * saved entities.
     */
    Integer saveUserTenant( List<TemplateUserMapping> tenantList);

    Integer delUserMapping(Long userId);

    Integer delUserTenant(List<Long> ids);

}
