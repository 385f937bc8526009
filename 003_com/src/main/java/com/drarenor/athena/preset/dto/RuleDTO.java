/*
 * Rule view with a key, a name, an activity id and untyped content.
 */
package com.drarenor.athena.preset.dto;

import lombok.Data;

@Data
public class RuleDTO {

    private String key;

    private Object content;

    private String name;

    private String activityId;
}
