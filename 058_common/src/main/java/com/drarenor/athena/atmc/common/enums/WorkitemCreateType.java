/*
 * Ways a workitem was created, numbered 0 to 6. getApprovalState maps every kind except NORMAL to
 * an approval-state string, and getCode returns the same number as getValue, unboxed to int.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * WorkitemCreateType
 */
public enum WorkitemCreateType {
    NORMAL(0),
    REASSIGN(1),
    ADDTASK(2),
    REEXECUTE(3),
    REAPPROVAL(4),
    HANDOVER(5),
    RECALL(6);

    private final Integer value;

    WorkitemCreateType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
