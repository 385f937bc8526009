/*
 * Pairs a snapshot id and a message with a SnapShotDTO panel and an alarm flag.
 */
package com.drarenor.athena.adt.domain.dto.agileDataProcess;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;

import lombok.Data;

/**
 * 旗舰版看板问数结果
 */
@Data
public class AgileDataPanelResult {

    private String snapshotId;

    private String msg;

    /**
     * A primitive boolean named isAlarm, so Lombok generates isAlarm() and setAlarm(), dropping
     * the "is" prefix from the setter.
     */
    private boolean isAlarm;

    private SnapShotDTO panel;
}
