/*
 * Declares no fields; Lombok's equals therefore treats all instances as equal.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ChartComponent extends AbstractComponent {

}
