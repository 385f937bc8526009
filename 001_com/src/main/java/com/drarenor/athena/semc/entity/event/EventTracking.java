/*
 * MyBatis-Plus entity for t_event_tracking rows recording a tenant and user by id and name, an
 * integer source, a content string and an eventId.
 */
package com.drarenor.athena.semc.entity.event;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_event_tracking")
@Data
public class EventTracking implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    private String tenantName;

    private String userName;

    private Integer source;

    private String content;

    /**
     * Event time and row creation time are separate string columns, so they can differ.
     */
    private String eventTime;

    private String createTime;

    private String eventId;
}
