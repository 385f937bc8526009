/*
 * Submit-mode flags plus a schema; Lombok supplies a builder, both constructors and accessors.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SubmitType {
    /**
     * Boxed Booleans stay null when unset, so unboxing them can throw.
     */
    private Boolean isBatch;
    private String schema;
    private Boolean submitAll;
    private Boolean submitDirtyAndCheckedData;
    private Boolean byActivity;
}
