/*
 * Envelope for process queue payloads; the engine value applies to every process in message and is
 * copied onto each.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import lombok.Data;

import java.util.List;

/**
 * MqBpmProcessDTO
 */
@Data
public class MqBpmProcessDTO {
    private List<BpmProcessDTO> message;
    private String engine;
}
