/*
 * Tree component data holding a single sub-schema name.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class TreeComponent extends AbstractComponent {
    private String  subSchema;
}
