/*
 * Pairs a task name with a raw-typed language map.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import java.util.Map;
import lombok.Data;

@Data
public class DataMapTaskVO {

    private Map lang;

    private String name;
}
