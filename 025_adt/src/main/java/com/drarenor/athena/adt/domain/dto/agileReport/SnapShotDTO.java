/*
 * Holds a snapshot id, a ContextDTO and an entry number. Lombok supplies accessors, toString, and
 * equality over all three fields.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 探查功能页面参数DTO
 */

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class SnapShotDTO {
    private String snapshotId;
    private ContextDTO context;
    private Integer entry;
}
