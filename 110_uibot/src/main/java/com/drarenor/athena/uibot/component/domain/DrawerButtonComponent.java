/*
 * Grid column definition with one nullable switchData flag and its accessors.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DrawerButtonComponent extends GridColumnDef {
    private Boolean switchData;
}
