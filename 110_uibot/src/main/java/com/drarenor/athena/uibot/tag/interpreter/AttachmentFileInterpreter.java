/*
 * Spring service, registered as attachmentFileInterpreter, that implements TagInterpreter. It
 * forwards every call to the injected attachment-file component factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.AttachmentFileComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("attachmentFileInterpreter")
public class AttachmentFileInterpreter implements TagInterpreter {

	@Autowired
	AttachmentFileComponentImpl componentFactory;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition,BuildContext buildContext) {

		// The caller gets the factory's component, or null, unchanged, with no casting or
		// adjustment.
		return componentFactory.createComponent(metadataField, tagDefinition, buildContext);
	}


}
