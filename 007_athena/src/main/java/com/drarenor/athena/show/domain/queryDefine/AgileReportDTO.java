/*
 * Holds one saved agile report as a plain bean: identifiers for snapshot, performer, tenant and
 * report, display fields, timestamps, dimension settings and alias grain entries, with accessors,
 * equals, hashCode and toString generated by Lombok @Data.
 */
package com.drarenor.athena.show.domain.queryDefine;

import com.drarenor.athena.show.domain.agileDataDTO.AgileDataAliasGrainDTO;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class AgileReportDTO {
    private String snapshotId;

    private String performerId;

    private String tenantId;

    private String reportCode;

    private String dmcId;

    private String detectionId;

    private String title;

    /**
     * Starts at 0 rather than null, so a new instance has a count of zero until one is set.
     */
    private Integer readCount = 0;

    private String code;

    private String queryType;

    private LocalDateTime createDate;

    private LocalDateTime modifyDate;

    private Map<String, Object> dimensionInterval;

    private List<AgileDataAliasGrainDTO> aliasGrain;

    private Integer dimensionCnt;

    private String messageId;

    private String transTips;

}
