/*
 * Tab entry with a title, a target and an isDefault flag that is null when unset.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TmTab {
    private Boolean isDefault;
    private String title;
    private String target;
}
