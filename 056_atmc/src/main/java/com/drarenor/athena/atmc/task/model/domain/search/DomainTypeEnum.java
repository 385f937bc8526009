/*
 * Two domain types, project and task, named in lowercase.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

/**
 * DomainTypeEnum
 */
public enum DomainTypeEnum {
    project,
    task
}
