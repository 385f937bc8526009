/*
 * Mutable carrier for one snapshot record: identifiers, owner and tenant, request and audit times,
 * status and query type, plus dimension intervals and alias grains. Lombok generates every
 * accessor, toString, and equals/hashCode over all fields.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * The generated equality compares the map and list by content, so changing them while an instance
 * sits in a hash set or map breaks lookups.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SnapDataDTO {
    private Integer id;
    private String snapshotId;
    private String performerId;
    private String userName;
    private String tenantId;
    private String detectionId;
    private LocalDateTime requestTime;
    private String dmcId;
    private Integer readCount;
    private String title;
    private Integer status;
    private String queryType;
    private LocalDateTime createDate;
    private LocalDateTime modifyDate;
    private String code;

    private Integer entry;
    private Integer deleteFailed;

    private Map<String, Object> dimensionInterval;
    private List<SchemaMetricShowDefine.AliasGrain> aliasGrain;

    private Integer dimensionCnt;
    private String messageId;
    private String transTips;
}
