/*
 * Holds one string value, with Lombok-generated accessors.
 */
package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

@Data
public class TagSwitchParameter {
    private String value;
}
