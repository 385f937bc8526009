/*
 * Component fields for a select: a list of option maps and a confirmTitle string.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SelectComponent extends AbstractComponent {

    private List<Map<String, Object>> options;

    private String confirmTitle;

}
