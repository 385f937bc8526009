/*
 * Lombok data component adding a subSchema string; equality ignores inherited AbstractComponent
 * fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class TreeComponent extends AbstractComponent{
    private String subSchema;
}
