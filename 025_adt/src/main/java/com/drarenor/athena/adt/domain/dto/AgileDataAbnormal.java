/*
 * Carries one abnormal answer record, linking the asking user and tenant to a snapshot, its
 * question and the error answer. Lombok generates accessors and builder().
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Builder;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

@Data
@Builder
public class AgileDataAbnormal {

    private String userId;

    private String tenantId;

    private String terminal;

    private Long generateSerialNo;

    private String snapshotId;

    private String question;

    private String errorAnswer;

    private Map<String, Object> params;

    private LocalDateTime createTime;
}
