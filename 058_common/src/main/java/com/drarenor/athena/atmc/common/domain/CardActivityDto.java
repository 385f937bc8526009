/*
 * Holds activityMsg, keyed by Long, with each value mapping strings to sets of distinct strings.
 */
package com.drarenor.athena.atmc.common.domain;

import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class CardActivityDto {
    private Map<Long, Map<String, Set<String>>> activityMsg;
}
