/*
 * Envelope parsed from a task queue payload; its message list carries the activity steps handled
 * together.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import lombok.Data;

import java.util.List;

/**
 * MqBpmActivityStepDTO
 */
@Data
public class MqBpmActivityStepDTO {
    private List<BpmActivityStepDTO> message;
}
