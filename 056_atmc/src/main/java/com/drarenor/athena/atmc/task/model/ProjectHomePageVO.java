/*
 * Holds the data a project home page shows: project identity, dates, priority counts, per-key
 * analysis counts, task rows and ownership.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class ProjectHomePageVO {

    @LanguageMark
    private String name; //项目名称
    private Long mainTaskId;
    private LocalDateTime startDate; //项目起始时间
    private LocalDateTime endDate; //项目结束时间
    private String targetId;
    private Integer importance;
    private Integer emergency;
    private Integer exception;
    /**
     * Counts keyed by string, kept as a map so new keys need no new field.
     */
    private Map<String,Integer> processAnalysis;
    /**
     * Each task row is an untyped map, so its keys are not checked at compile time.
     */
    private List<Map<String,Object>> tasks;
    /**
     * A wrapper Boolean, so Lombok names its getter getIsOwner and it may be null.
     */
    private Boolean isOwner;
    private String ownerUserId;
}
