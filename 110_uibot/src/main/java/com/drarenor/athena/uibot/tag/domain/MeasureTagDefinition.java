/*
 * Tag definition that adds a unit schema and a flag for showing the unit.
 */
package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

@Data
public class MeasureTagDefinition extends TagDefinition {
	private String unitSchema;
	private Boolean displayUnit;

	/**
	 * Base values are copied by cloneValue, so any new field of this class must also be copied
	 * here.
	 */
	@Override
	public TagDefinition clone() {
		MeasureTagDefinition newTagDef = new MeasureTagDefinition();
		super.cloneValue(newTagDef);
		newTagDef.setUnitSchema(getUnitSchema());
		newTagDef.setDisplayUnit(getDisplayUnit());
		return newTagDef;
	}
}
