/*
 * Marks an action definition as data pulling; generated equals and hashCode compare no inherited
 * fields.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class DataPullingActionDefinitionDTO extends ActionDefinitionDTO {}
