/*
 * Tree field setting: a field name with boxed isShow and isRequired flags.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TreeFieldConfig {
    private Boolean isRequired;
    private Boolean isShow;
    private String name;
}
