/*
 * Lombok data holder for a grid's selection status bar; customization starts enabled.
 */
package com.drarenor.athena.uibot.activity.domain.gridsetting;

import lombok.Data;

@Data
public class GridSelectStatusBar {
    private String componentType;
    private Boolean isCustomize = true;
}
