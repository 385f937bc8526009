/*
 * Top level of a card grouping, giving app code and name, language texts nested by key, and the
 * tasks below it, each holding its own groups.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class CardGroupApplication {

    /**
     * Two-level map: an outer key, then an inner key to its text.
     */
    private Map<String, Map<String, String>> lang;

    private List<CardGroupTask> tasks;

    private String appCode;

    private String appName;
}
