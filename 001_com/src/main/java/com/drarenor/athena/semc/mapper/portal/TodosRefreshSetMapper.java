/*
 * Stores to-do refresh settings and looks up one tenant's setting with SQL defined outside this
 * interface.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.TodosRefreshSet;

import org.apache.ibatis.annotations.Param;

public interface TodosRefreshSetMapper extends BaseMapper<TodosRefreshSet> {
    TodosRefreshSet selByTenantId(@Param("tenantId") String tenantId);

}
