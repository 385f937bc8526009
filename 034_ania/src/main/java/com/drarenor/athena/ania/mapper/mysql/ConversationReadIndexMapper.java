/*
 * MyBatis-Plus mapper for ConversationReadIndex rows, with two single-row lookups and a delete,
 * each keyed by conversationId, which the SQL refers to by that @Param name.
 */
package com.drarenor.athena.ania.mapper.mysql;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ania.mysql.domain.ConversationReadIndex;

import org.apache.ibatis.annotations.Param;

public interface ConversationReadIndexMapper extends BaseMapper<ConversationReadIndex> {

    ConversationReadIndex selectForUpdate(@Param("conversationId") String conversationId);

    ConversationReadIndex selectByConversationId(@Param("conversationId") String conversationId);

    int deleteByConversationId(@Param("conversationId") String conversationId);
}
