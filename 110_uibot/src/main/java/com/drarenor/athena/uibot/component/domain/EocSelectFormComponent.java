/*
 * Form counterpart of EocSelectComponent, on CommonComponent, with the same filter map and schemas
 * list.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EocSelectFormComponent extends CommonComponent{
    private Map<String, Object> filter;
    private List<String> schemas;
}
