/*
 * MyBatis-Plus mapper for ConversationMaxIndex rows, adding a lookup and a delete keyed by
 * conversationId, which the SQL binds by that @Param name.
 */
package com.drarenor.athena.ania.mapper.mysql;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ania.mysql.domain.ConversationMaxIndex;

import org.apache.ibatis.annotations.Param;

public interface ConversationMaxIndexMapper extends BaseMapper<ConversationMaxIndex> {

    ConversationMaxIndex selectForUpdate(@Param("conversationId") String conversationId);

    int deleteByConversationId(@Param("conversationId") String conversationId);
}
