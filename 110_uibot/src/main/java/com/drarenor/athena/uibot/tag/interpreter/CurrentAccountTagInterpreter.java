/*
 * Spring bean named currentAccountTagInterpreter that builds the component for a tagged field by
 * passing the field, tag definition and build context unchanged to CurrentAccountComponentImpl and
 * returning whatever it creates.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.CurrentAccountComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("currentAccountTagInterpreter")
public class CurrentAccountTagInterpreter implements TagInterpreter {

	/**
	 * Spring injects this factory; the interpreter keeps no state of its own, so every setting of
	 * the result comes from here.
	 */
	@Autowired private CurrentAccountComponentImpl componentImpl;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		return componentImpl.createComponent(metadataField,tagDefinition,buildContext);
	}

}
