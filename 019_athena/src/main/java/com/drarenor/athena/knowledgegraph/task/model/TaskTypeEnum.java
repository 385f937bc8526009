/*
 * Enumerates the four task kinds, whose ordinals follow declaration order.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum TaskTypeEnum {
    BUSINESS,
    FEEDBACK,
    REPORT,
    MECHANISM;
}
