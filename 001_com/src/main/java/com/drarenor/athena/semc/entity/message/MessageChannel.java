/*
 * Maps one row of t_message_channel, holding a string channel flag, an integer level and the
 * owning tenant id, with Lombok accessors, builder and constructors.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName("t_message_channel")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MessageChannel extends BaseEntity<MessageChannel> implements Serializable {
    /**
     * Fixed so serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = -77787862239860140L;
    /**
     * Database auto-increment fills this on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField("channel_flag")
    private String channelFlag;
    @TableField("channel_level")
    private Integer channelLevel;
    @TableField("tenant_id")
    private String tenantId;
}
