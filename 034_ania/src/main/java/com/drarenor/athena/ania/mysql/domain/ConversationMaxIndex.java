/*
 * MyBatis-Plus row of conversation_max_index, keyed by a conversation id the caller supplies
 * (IdType.INPUT), with one integer maximum index per conversation.
 */
package com.drarenor.athena.ania.mysql.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("conversation_max_index")
public class ConversationMaxIndex {

    @TableId(type = IdType.INPUT)
    private String conversationId;

    private Integer maxIndex;
}
