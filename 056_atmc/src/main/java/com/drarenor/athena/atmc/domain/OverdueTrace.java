/*
 * MyBatis-Plus entity for the overdue_trace table, tied to a backlog id and recording an operator,
 * old and new performers, an assistant, a plan type, a message and a creation date kept as a
 * string.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * OverdueTrace
 */
@Data
@TableName("overdue_trace")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OverdueTrace {
    private String message;
    private String newPerformerId;
    private String newPerformerName;
    private String assistant;
    private Long id;
    private String createDate;
    private String operatorName;
    private String planType;
    private String oldPerformerName;
    /**
     * backlogId is a primitive long, so an unset value reads 0 instead of null.
     */
    private long backlogId;
    private String operatorId;
    private String oldPerformerId;
}
