/*
 * Holds the settings of an incremental patch as plain strings, plus a list of criteria; Lombok
 * generates the accessors, equality and toString.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class IncrementalPatch {
    private String action;
    private String increase;
    private String granularity;
    private String interval;
    private List<String> criteria;
    private String patchWay;
    private String missingField;
}
