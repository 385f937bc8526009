/*
 * Declares channel lookups scoped by tenantSid and appCode, returning either the whole
 * MessageChannel or only its flag string, plus saveChannel, which takes just a tenantSid and
 * returns a Long.
 */
package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.MessageChannel;

/**
 * <p>
 * 消息中心渠道表 服务类
 * </p>
 *
 */
public interface MessageChannelService extends IService<MessageChannel> {

    /**
     * 查询租户空间渠道
     * @param tenantSid
     * @param appCode
     * @return
     */
    MessageChannel queryChannel(String tenantSid, String appCode);

    String queryChannelFlag(String tenantSid, String appCode);

    Long saveChannel(String tenantSid);
}
