/*
 * Reports a task as manual only by a fixed project id; taskId is ignored.
 */
package com.drarenor.athena.atmc.common.util;

/**
 * @description 手动任务节点判断类
 */
public abstract class ManualTaskUtil {

    public static boolean isManualTask(String projectId, String taskId) {
        return "__uibot__".equals(projectId);
    }
}
