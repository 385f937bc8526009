/*
 * Two lowercase constants, task and project, returned as-is by name().
 */
package com.drarenor.athena.datamap.enums;

public enum WSPageCode {
    task,
    project
}
