/*
 * Spring service that implements TagInterpreter for approval-state fields. It hands the metadata
 * field, tag definition and build context to the injected sign-off progress factory. It returns
 * the result typed as a grid column, with no further changes.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.SignOffProgressComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityApprovalStateInterpreter implements TagInterpreter {

	@Autowired
	SignOffProgressComponentImpl componentFactory;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

		// The cast requires the factory to return a GridColumnDef or null. Any other component
		// type throws ClassCastException here.
		GridColumnDef gridColumnDef = (GridColumnDef)componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		return gridColumnDef;
	}

}
