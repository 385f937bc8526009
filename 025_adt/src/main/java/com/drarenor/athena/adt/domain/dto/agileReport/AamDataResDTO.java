/*
 * Groups a snapshot's id and title with its list of PullDataDTO results.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import java.util.List;

import lombok.Data;

/**
 * 快照的取数结果(供 AAM)
 */
@Data
public class AamDataResDTO {

    private String snapshotId;

    private String title;

    private List<PullDataDTO> pullData;
}
