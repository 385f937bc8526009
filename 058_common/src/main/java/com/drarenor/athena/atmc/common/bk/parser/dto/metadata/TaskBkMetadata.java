/*
 * Business-key metadata for task process variables; it adds no fields to MetadataUnit, and its
 * equality check also compares the inherited fields.
 */
package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Business-key metadata of a task's process variables.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TaskBkMetadata extends MetadataUnit {

    /**
     * Recomputes the shortest path, instance path and full path set from the other unit's source,
     * entity name, bk field map and root flag; the bk field map reference itself is shared.
     */
    public TaskBkMetadata(MetadataUnit metadataUnit) {
        super(metadataUnit);
    }
}
