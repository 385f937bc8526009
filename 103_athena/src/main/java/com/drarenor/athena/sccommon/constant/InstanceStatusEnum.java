/*
 * Workflow instance status and the int value it stands for; OPEN is 0.
 */
package com.drarenor.athena.sccommon.constant;

/**
 * 工作流实例状态
 */
public enum InstanceStatusEnum {

    OPEN(0);

    private final int value;

    InstanceStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
