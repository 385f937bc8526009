/*
 * Radio component data: a style name and options given as generic key-value maps.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class RadioComponent extends AbstractComponent {
    private String style;
    private List<Map<String, Object>> options;
}
