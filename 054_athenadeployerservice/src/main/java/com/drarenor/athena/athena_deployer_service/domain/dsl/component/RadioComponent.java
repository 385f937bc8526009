/*
 * Component fields for a radio group: a style string and a list of option maps.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class RadioComponent extends AbstractComponent {

    private String style;
    private List<Map<String, Object>> options;
}
