/*
 * Holds a select component's free-form option map; equality and hashCode ignore fields inherited
 * from AbstractComponent.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ApiSelectComponent extends AbstractComponent {

    private Map<String,Object> option;

}
