/*
 * Lists the supported sharing task types, of which the only one is "task".
 */
package com.drarenor.athena.atmc.share.constant;

/**
 * SharingTaskTypeEnum
 */
public enum SharingTaskTypeEnum {
    TASK("task");

    private final String taskType;

    SharingTaskTypeEnum(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Exact, case-sensitive match against every constant; "Task" or null throws
     * IllegalArgumentException, and a match returns silently.
     */
    public static void checkTaskTypeWithException(String taskType) {
        for (SharingTaskTypeEnum type : values()) {
            if (type.taskType.equals(taskType)) {
                return;
            }
        }
        throw new IllegalArgumentException("unsupported taskType " + taskType);
    }
}
