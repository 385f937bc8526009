/*
 * Groups an application's tasks, held as untyped objects, under its code and name, with a language
 * map.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import java.util.ArrayList;
import java.util.Map;
import lombok.Data;

@Data
public class CardGroupApplication {

    private Map<String, Object> lang;

    private ArrayList<Object> tasks;

    private String appCode;

    private String appName;
}
