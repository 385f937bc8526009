/*
 * Task description with action ids, activity, application, category, pattern, page code and word
 * dimension. The tags field maps each key to its list of tag results.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import com.drarenor.athena.uibot.support.thememap.param.WordDimension;
import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class Task {
    private List<String> actionIds;
    private String activityId;
    private String application;
    private String category;
    private WordDimension dimension;
    private String pageCode;
    private String pattern;
    private Map<String, List<MetadataTagResult>> tags;
}
