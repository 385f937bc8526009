package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.ThirdMessageReadInfo;

/**
 * <p>
 * 消息已读未读清除信息统计表 Mapper 接口
 * </p>
 *
 */
public interface ThirdMessageReadInfoMapper extends BaseMapper<ThirdMessageReadInfo> {

}
