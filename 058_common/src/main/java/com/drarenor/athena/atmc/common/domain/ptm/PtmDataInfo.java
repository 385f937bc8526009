/*
 * Bundles project, task, activity and work item data as untyped maps, plus a nullable project-card
 * flag.
 */
package com.drarenor.athena.atmc.common.domain.ptm;

import lombok.Data;

import java.util.Map;

@Data
public class PtmDataInfo {

    private Map<String, Object> project;

    private Map<String, Object> task;

    private Map<String, Object> activity;

    private Map<String, Object> workItem;

    private Boolean projectCard;
}
