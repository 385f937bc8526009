/*
 * Pairs a snapshot id and a message text with a SnapShotDTO payload.
 */
package com.drarenor.athena.adt.domain.dto.agileDataProcess;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;

import lombok.Data;

/**
 * MCP 问数结果
 */
@Data
public class AgileDataMCPDTO {

    private String snapshotId;

    private String msg;

    private SnapShotDTO data;
}
