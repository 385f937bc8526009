/*
 * Outcome of one item: a success flag, the item text, start and end times, and a list of message
 * lines.
 */
package com.drarenor.athena.atmc.http.domain.misc;

import java.util.List;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.ArrayList;

/**
 * DemoItemResultDTO
 */
@Data
public class DemoItemResultDTO {
    private boolean success;
    private String item;
    private LocalDateTime startTime;
    private List<String> message;
    private LocalDateTime endTime;
}
