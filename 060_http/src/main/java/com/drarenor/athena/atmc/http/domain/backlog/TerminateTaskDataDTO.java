/*
 * Transfer object pairing a task id with row maps, unique key strings and a variable key name.
 */
package com.drarenor.athena.atmc.http.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * Fields left unset on the builder stay null, including both lists.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TerminateTaskDataDTO {
    private Long taskId;
    private List<Map<String, Object>> data;
    private List<String> uniKeys;
    private String dataVariableKey;
}
