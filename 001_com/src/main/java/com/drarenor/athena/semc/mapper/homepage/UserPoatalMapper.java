package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.UserPortalRecord;

/**
 * <p>
 *  用户使用门户埋点记录 Mapper 接口
 * </p>
 *
 */
public interface UserPoatalMapper extends BaseMapper<UserPortalRecord> {
}
