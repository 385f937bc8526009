/*
 * Lombok data holder pairing an activity id with an identity string.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Data;

@Data
public class RelationTag {
    private String activityId;
    private String identity;
}
