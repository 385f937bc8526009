/*
 * Lombok data holder adding a free-form map of extra parameters.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;

@Data
public class CustomizeComponent extends CommonComponent {
    private Map<String, Object> extendParas;
}
