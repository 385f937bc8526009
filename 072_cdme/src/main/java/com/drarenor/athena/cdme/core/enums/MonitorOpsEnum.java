package com.drarenor.athena.cdme.core.enums;

import lombok.Getter;

/**
 * 运维查询中排程实例的启用状态
 */
@Getter
public enum MonitorOpsEnum {

    SCHEDULE_ISENABLE_Y("排程实例已启用"),
    SCHEDULE_ISENABLE_N("排程实例未启用");

    private final String desc;

    MonitorOpsEnum(String desc) {
        this.desc = desc;
    }
}
