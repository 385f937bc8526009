/*
 * MyBatis-Plus entity for table sys_capability keyed by a string code; equals compares code and
 * name only, not the inherited audit columns.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统能力场景(公有能力 status=1)
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("sys_capability")
public class SysCapability extends BaseEntity<SysCapability> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private String code;
    private String name;
}
