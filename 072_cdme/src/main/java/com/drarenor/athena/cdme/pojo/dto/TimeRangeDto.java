/*
 * Holds a detection window; DetectionService fills it from the last detection time and the current
 * time minus the offset.
 */
package com.drarenor.athena.cdme.pojo.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 侦测时间区间
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeRangeDto {

    private LocalDateTime startTime;

    private LocalDateTime endTime;
}
