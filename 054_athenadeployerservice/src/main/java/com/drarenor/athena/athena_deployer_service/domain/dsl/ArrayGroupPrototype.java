/*
 * Adds no fields to AbstractComponent; callSuper = true makes equals and hashCode compare the
 * inherited component properties.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.drarenor.athena.athena_deployer_service.domain.dsl.component.AbstractComponent;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class ArrayGroupPrototype extends AbstractComponent {
}
