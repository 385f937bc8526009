/*
 * Spring service that implements TagInterpreter for amount fields. It delegates the whole build to
 * the injected amount component factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.AmountComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AmountInterpreter implements TagInterpreter {



	@Autowired
	AmountComponentImpl componentFactory;
	
	@Override
	public AbstractComponent interpreter(
			MetadataField metadataField,
			TagDefinition tagDefinition,
			BuildContext buildContext) {
		// No post-processing: whatever the factory returns, including null, goes straight back to
		// the caller.
		AbstractComponent component =componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		return component;
	}

}
