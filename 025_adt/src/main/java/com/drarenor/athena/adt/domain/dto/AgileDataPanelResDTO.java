/*
 * Panel response with snapshot ID, request time, message, title, data tip, alarm and result flags,
 * and remaining and total usage counts.
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class AgileDataPanelResDTO implements Serializable {
    private String snapshotId;
    private String requestTime;
    private String msg;
    private boolean isAlarm;
    private int remainingUsage;
    private int totalUsage;
    private String dataTipMessage;
    private boolean result;
    private String title;
}
