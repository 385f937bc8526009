/*
 * Maps one row of table t_message_channel_template to an entity that ties an event id to the
 * channel flag it currently subscribes to. The row also carries a validity status, a parent id, a
 * tenant id and the name of the last modifier. MyBatis-Plus binds each field to the column named
 * in its annotation, and the database assigns the id by auto-increment on insert. Lombok supplies
 * accessors, a builder and both constructors.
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
 * 渠道关联事件表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("t_message_channel_template")
public class MessageChannelTemplate extends BaseEntity<MessageChannelTemplate> implements Serializable {

    /**
     * Fixed serialization version; keep it unchanged unless the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 9158687428102352406L;
    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 事件id
     */
    @TableField(value = "event_id")
    private String eventId;
    /**
     * 事件描述
     */
    @TableField(value = "remark")
    private String remark;

    /**
     * 是否有效
     */
    @TableField(value = "valid_status")
    private Integer validStatus;

    /**
     * 当前订阅的渠道标志
     */
    @TableField(value = "channel_flag")
    private String channelFlag;

    /**
     * 父节点id
     */
    @TableField(value = "parent_id")
    private Long parentId;


    /**
     * 租户ID
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 修改人
     */
    @TableField(value = "modify_user_name")
    private String modifyUserName;

}
