package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.MessageChannelBase;

/**
 * @description: 消息推送渠道配置基础表
 */
public interface MessageChannelBaseMapper extends BaseMapper<MessageChannelBase> {

}
