/*
 * Holds the result of a data-process request: snapshot id, request time, message, alarm flag,
 * usage counts, tip and snapshot panel, with Lombok accessors and an init() factory.
 */
package com.drarenor.athena.adt.domain.dto.agileDataProcess;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
public class AgileDataProcessResDTO implements Serializable {

    private String snapshotId;

    private LocalDateTime requestTime;

    private String msg;

    /**
     * Lombok names this primitive "is" field's accessors isAlarm() and setAlarm(), which is why
     * init() calls setAlarm.
     */
    private boolean isAlarm;

    private int remainingUsage;

    private int totalUsage;

    private String dataTipMessage;

    private SnapShotDTO panelMap;

    /**
     * Stamps requestTime at creation, zeroes the counts and empties the strings. It leaves
     * dataTipMessage and panelMap null.
     */
    public static AgileDataProcessResDTO init() {
        AgileDataProcessResDTO agileDataProcessResDTO = new AgileDataProcessResDTO();
        agileDataProcessResDTO.setAlarm(false);
        agileDataProcessResDTO.setRemainingUsage(0);
        agileDataProcessResDTO.setTotalUsage(0);
        agileDataProcessResDTO.setRequestTime(LocalDateTime.now());
        agileDataProcessResDTO.setSnapshotId("");
        agileDataProcessResDTO.setMsg("");
        return agileDataProcessResDTO;
    }
}
