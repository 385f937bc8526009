package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok accessors; enable is a primitive, so it reads false until set, while the maps and lists
 * stay null when absent.
 */
@Data
public class ReminderRule {
    /** Whether to activate the reminder tag */

    private boolean enable;
    /** notices setting */
    private List<Map<String,Object>> notices;
    /** Period setting */
    private Map<String,Object> aheadTime;
    /** Trigger mode: specify the start time rule */
    private Map<String,Object> rule;
    /** reminder rule */
    private List<Map<String,Object>> rules;
}
