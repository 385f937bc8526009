package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.MessageChannel;

/**
 * <p>
 * 消息推送渠道配置表 Mapper 接口
 * </p>
 *
 */
public interface MessageChannelMapper extends BaseMapper<MessageChannel> {

    /**
     * 根据条件查询渠道
     * @param tenantId 租户标识
     * @param channelFlag 推送渠道标识
     * @param status 状态
     * @return 结果
     */
    @InterceptorIgnore(tenantLine = "true")
    MessageChannel queryChannelByCondition(String tenantId, String channelFlag, Integer status);

    /**
     *  根据条件查询渠道标识
     * @param tenantId 租户标识
     * @param channelFlag 推送渠道标识
     * @param status 状态
     * @return String
     */
    @InterceptorIgnore(tenantLine = "true")
    String queryChannelFlagByCondition(String tenantId, String channelFlag, Integer status);
}
