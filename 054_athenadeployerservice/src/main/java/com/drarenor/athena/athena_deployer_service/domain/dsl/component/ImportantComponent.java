/*
 * A marker subclass with no fields of its own, carrying only the inherited component data.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class ImportantComponent extends AbstractComponent{

}
