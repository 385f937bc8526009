/*
 * Pairs an activity id with a String-keyed map of untyped config values.
 */
package com.drarenor.athena.dto;

import java.util.Map;
import lombok.Data;

@Data
public class ActivityBaseInfoVO {

    private String activityId;

    private Map<String,Object> config;
}
