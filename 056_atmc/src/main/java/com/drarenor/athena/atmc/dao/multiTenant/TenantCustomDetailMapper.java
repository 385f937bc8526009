/*
 * Plain mapper over TenantCustomDetailData with single and batch insert, lookup by column map or
 * QueryWrapper, and delete by QueryWrapper; batchInsert returns an int.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustomDetailData;

import java.util.List;
import java.util.Map;

/**
 * TenantCustomDetailMapper
 */
public interface TenantCustomDetailMapper {
    void insert(TenantCustomDetailData tenantCustomDetailData);
    List<TenantCustomDetailData> selectByMap(Map<String,Object> paramMap);
    void delete(QueryWrapper<TenantCustomDetailData> queryWrapper);
    int batchInsert(List<TenantCustomDetailData> detailList);
    List<TenantCustomDetailData> selectList(QueryWrapper<TenantCustomDetailData> queryWrapper);
}
