/*
 * Defines three message levels, ERROR, WARNING and INFO, as constants.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum MessageTypeEnum {
    ERROR,WARNING,INFO
}
