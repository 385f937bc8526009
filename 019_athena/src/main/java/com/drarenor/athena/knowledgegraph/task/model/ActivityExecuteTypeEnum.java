/*
 * Lists the two ways an activity can run: automatic or manual.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum ActivityExecuteTypeEnum {
    // 自動 手動
    AUTO, MANUAL;

    private ActivityExecuteTypeEnum(){}
}
