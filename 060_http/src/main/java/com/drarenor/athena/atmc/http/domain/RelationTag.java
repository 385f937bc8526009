/*
 * Pairs an activity id with an identity string, both kept as text.
 */
package com.drarenor.athena.atmc.http.domain;

import lombok.Data;

/**
 * RelationTag
 */
@Data
public class RelationTag {
    private String activityId;
    private String identity;
}
