/*
 * Open-window component data: field definitions as generic maps and a show-input flag.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class OpenWindowComponent extends AbstractComponent {
    private List<Map<String, Object>> fields;
    private Boolean showInput;
}
