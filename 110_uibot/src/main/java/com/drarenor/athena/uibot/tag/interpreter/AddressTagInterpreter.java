/*
 * Spring service, registered under an explicit bean name, that builds address components through
 * the injected address factory. It clears the header name on the result before returning it.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.AddressComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("addressTagInterpreter")
public class AddressTagInterpreter implements TagInterpreter {

	@Autowired
	AddressComponentImpl componentFactory;
	
	@Override
	public AbstractComponent interpreter(
			MetadataField metadataField,
			TagDefinition tagDefinition,
			BuildContext buildContext) {
		AbstractComponent commonComponent =componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		// Without this check a null factory result would throw. With it, null is returned
		// unchanged and only real components lose their header name.
		if (commonComponent != null) {
			commonComponent.setHeaderName(null);
		}
		return commonComponent;
	}

}
