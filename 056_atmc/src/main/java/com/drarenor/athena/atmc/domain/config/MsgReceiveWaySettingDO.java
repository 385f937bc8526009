/*
 * MyBatis-Plus entity for table msg_receive_way_setting: one row per tenant holds a receive-way
 * setting as a plain string, with a last-read timestamp and a version number. The id is an
 * auto-increment key.
 */
package com.drarenor.athena.atmc.domain.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * Lombok adds a builder as well as both constructors, so the no-arg constructor still exists for
 * the mapper. Generated setters return this for chaining.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@TableName(value = "msg_receive_way_setting", autoResultMap = true)
public class MsgReceiveWaySettingDO extends BaseEntity<MsgReceiveWaySettingDO> {

    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 接收方式设置
     */
    private String setting;

    /**
     * 上次阅读时间
     */
    private LocalDateTime lastReadTime;

    /**
     * 版本号
     */
    private Integer version;

}
