package com.drarenor.athena.semc.mapper.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.PlatformInitConfig;

/**
 * <p>
 * 租户初始化表 Mapper 接口
 * </p>
 */
public interface PlatformInitConfigMapper extends BaseMapper<PlatformInitConfig> {

}
