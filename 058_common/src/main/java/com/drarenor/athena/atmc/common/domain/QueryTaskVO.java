/*
 * Task query view with time interval, total, main task id, charge and creation time, all held as
 * strings.
 */
package com.drarenor.athena.atmc.common.domain;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * QueryTaskVO
 */
@Data
public class QueryTaskVO {
    private String timeInterval;
    private String total;
    private String mainTaskId;
    private String charge;
    private String createTime;
}
