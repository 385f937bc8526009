/*
 * EocSelect grid column definition adding a filter map and a schemas list.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EocSelectComponent extends GridColumnDef {
    private Map<String, Object> filter;
    private List<String> schemas;
}
