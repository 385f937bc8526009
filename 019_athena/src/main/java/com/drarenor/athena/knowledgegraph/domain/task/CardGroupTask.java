/*
 * Middle level of a card grouping: a task with code, id, name and nested language map, how its
 * business messages are sourced, and its groups.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.knowledgegraph.enums.BusinessMessageSourceMethod;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class CardGroupTask {

    private String name;

    private String taskId;

    /**
     * One of the two BusinessMessageSourceMethod constants, or null when unset.
     */
    private BusinessMessageSourceMethod businessMessageSourceMethod;

    private String code;

    private Map<String,Map<String,String>> lang;

    private List<CardGroupGroup> groups;
}
