/*
 * Icon reference identified only by its name.
 */
package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

@Data
public class IconDefinition {
    private String name;
}
