/*
 * Spring service, named baseDataManagerStatusInterpreter, that implements TagInterpreter for
 * manager-status fields. It delegates the build to the injected manager-status component factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.BaseDataManagerStatusComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("baseDataManagerStatusInterpreter")

public class BaseDataManagerStatusInterpreter implements TagInterpreter {

	@Autowired
	BaseDataManagerStatusComponentImpl componentFactory;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

		// Unlike the task-status interpreter, this one sets no width or header. The factory's
		// component is returned as built, including a null result.
		AbstractComponent managerStatusComponent= componentFactory.createComponent(metadataField, tagDefinition, buildContext);


			return managerStatusComponent;
	}

}
