/*
 * Serializable Lombok holder for a filter-process result: original and new snapshot ids, trans
 * ids, show type and message.
 */
package com.drarenor.athena.adt.domain.dto.agileDataProcess;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AgileFilterProcessResDTO implements Serializable {
    private String orgSnapshotId;
    private String snapshotId;
    private List<String> transIds;
    private String showType;
    private String msg;
}
