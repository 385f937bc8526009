/*
 * Adds no fields, so with callSuper false any two instances compare equal.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ApprovalDescriptionComponent extends AbstractComponent {

}
