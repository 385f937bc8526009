/*
 * Spring service, named businessNewParamTagInterpreter, that builds its component with the shared
 * string-type component factory. It passes the metadata field, tag definition and build context
 * through.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.StringTypeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("businessNewParamTagInterpreter")
public class BusinessNewParamTagInterpreter implements TagInterpreter {

	@Autowired
	StringTypeComponentImpl componentFactory;
	
	@Override
	public AbstractComponent interpreter(
			MetadataField metadataField,
			TagDefinition tagDefinition,
			BuildContext buildContext) {
		// Uses the same factory type and steps as BusinessOldParamTagInterpreter. The two beans
		// differ only by name.
		AbstractComponent component =componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		return component;
	}

}
