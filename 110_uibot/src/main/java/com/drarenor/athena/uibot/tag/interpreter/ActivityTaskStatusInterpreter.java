/*
 * Spring service that implements TagInterpreter for task-status fields. It builds a grid column
 * through the injected task-progress factory and then fixes the column width.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.TaskProgressStatusComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service

public class ActivityTaskStatusInterpreter implements TagInterpreter {

	@Autowired
	TaskProgressStatusComponentImpl componentFactory;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		// The factory must return a GridColumnDef. The cast rejects other types, and the next line
		// dereferences the result, so null cannot pass.
		GridColumnDef gridColumnDef =  (GridColumnDef)componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		// Always overwrites any width the factory set, so every task-status column is 128 wide.
		gridColumnDef.setWidth(128);
		return gridColumnDef;
	}

}
