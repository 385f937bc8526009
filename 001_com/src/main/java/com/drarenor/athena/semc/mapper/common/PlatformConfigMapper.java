package com.drarenor.athena.semc.mapper.common;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.PlatformConfig;

/**
 * <p>
 * 平台配置表 Mapper 接口
 * </p>
 */
public interface PlatformConfigMapper extends BaseMapper<PlatformConfig> {

}
