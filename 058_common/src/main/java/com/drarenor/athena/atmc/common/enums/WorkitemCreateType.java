package com.drarenor.athena.atmc.common.enums;

/**
 * WorkitemCreateType
 */
public enum WorkitemCreateType {
    REASSIGN,
    ADDTASK,
    REEXECUTE,
    REAPPROVAL,
    NORMAL,
    HANDOVER,
    RECALL;
}
