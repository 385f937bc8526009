/*
 * MyBatis-Plus mapper that reads ActivityEmail templates for a tenant. It gives paged lists by
 * type or activity code and name, a count for paging, and single lookups by email id with or
 * without the tenant.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface EmailMapper extends BaseMapper<ActivityEmail> {

    //查询邮件模板
	List<ActivityEmail> selectTemplates(String tenantId, Integer pageNum, Integer pageSize, String type, String name);

    List<ActivityEmail> selectProjectTemplates(String tenantId, Integer pageNo, Integer pageSize,
                                               String activityCode, String name);

	List<ActivityEmail> selectTemplateList(String tenantId, Integer state, Integer type, String taskId, String activityId, String langName);

	ActivityEmail selectTemplateByEmailId(Long emailId);

	ActivityEmail selectTemplateByEmailIdAndTenantId(Long emailId, String tenantId);

	Integer selectTemplatesNum(String tenantId, Integer type, String name);

}
