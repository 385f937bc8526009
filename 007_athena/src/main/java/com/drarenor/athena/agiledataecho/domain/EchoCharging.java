/*
 * Row of remaining allowance per tenant, user and chargingType, with modifyDate for the last
 * change; without @TableName, MyBatis-Plus derives the table name.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.time.LocalDateTime;
import lombok.Data;

@Data
public class EchoCharging {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    private String chargingType;

    /**
     * 剩余量
     */
    private Integer chargingRemain;

    private LocalDateTime modifyDate;
}
