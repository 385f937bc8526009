/*
 * Maps one row of table t_message_channel_base to a MyBatis-Plus entity that pairs a channel key
 * with its display name, given in two language variants. Lombok generates accessors,
 * equals/hashCode, a builder and both constructors. The database assigns the id by auto-increment
 * on insert.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 渠道基础表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("t_message_channel_base")
public class MessageChannelBase extends BaseEntity<MessageChannelBase> implements Serializable {

    /**
     * Fixed serialization version, so serialized instances stay readable while the fields stay
     * compatible; change it only when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 6799212684616798448L;
    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 渠道类型
     */
    @TableField(value = "channel_key")
    private String channelKey;

    /**
     * 渠道名称
     */
    @TableField(value = "channel_value")
    private String channelValue;
    /**
     * 渠道名称（繁体）
     */
    @TableField(value = "channel_value_tw")
    private String channelValueTw;
}
