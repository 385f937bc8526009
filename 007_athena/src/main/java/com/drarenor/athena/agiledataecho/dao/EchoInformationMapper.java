/*
 * MyBatis-Plus mapper for EchoInformation rows. It adds a per-message exception lookup and two
 * batch lookups that pair info message ids with pixIds, one filtered by message ids and one by
 * pixIds.
 */
package com.drarenor.athena.agiledataecho.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.agiledataecho.domain.EchoInformation;

import java.util.List;
import java.util.Map;

import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

/**
 * The two batch queries return each row as a map keyed by column name, not as entity objects.
 */
@Component
public interface EchoInformationMapper extends BaseMapper<EchoInformation> {
    /**
     * 透過日志id找到異常訊息列表
     * @param messageId 日志id
     * @return 異常訊息列表
     */
    List<EchoInformation> getExceptionInfoByMessageId(String messageId);

    /**
     * 透過messageId列表查詢相关的InfoMessageId和pixId
     * @param messageIds messageId列表
     * @return 查询结果列表
     */
    List<Map<String, Object>> queryInfoMessageIdAndPixIdByMessageIds(@Param("messageIds") List<String> messageIds);

    /**
     * 透過pixId列表查詢相关的InfoMessageId和pixId
     * @param pixIds pixId列表
     * @return 查询结果列表
     */
    List<Map<String, Object>> queryInfoMessageIdAndPixIdByPixIds(@Param("pixIds") List<String> pixIds);
}
