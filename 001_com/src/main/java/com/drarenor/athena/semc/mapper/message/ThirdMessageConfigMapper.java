package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;

/**
 * <p>
 * 第三方系统应用配置表 Mapper 接口
 * </p>
 *
 */
public interface ThirdMessageConfigMapper extends BaseMapper<ThirdMessageConfig> {

}
