package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.TenantPortalRecord;

/**
 * <p>
 * 租户使用首页埋点记录 Mapper 接口
 * </p>
 *
 */
public interface TenantPortalRecordMapper extends BaseMapper<TenantPortalRecord> {
}
