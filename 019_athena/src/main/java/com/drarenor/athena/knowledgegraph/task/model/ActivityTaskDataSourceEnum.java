/*
 * Enumerates two task data sources, ACTIVITY and PROCESS, as constants.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum ActivityTaskDataSourceEnum {
    ACTIVITY,PROCESS
}
