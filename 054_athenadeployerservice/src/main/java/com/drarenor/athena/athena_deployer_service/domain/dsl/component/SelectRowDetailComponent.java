/*
 * Lombok data class that adds no fields of its own to AbstractComponent.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class SelectRowDetailComponent extends AbstractComponent{
}
