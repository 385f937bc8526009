/*
 * Spring service, named businessSupplierInterpreter, that implements TagInterpreter for supplier
 * fields. It delegates all construction to the injected business-supplier factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.BusinessSupplierComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("businessSupplierInterpreter")
public class BusinessSupplierInterpreter implements TagInterpreter {

	@Autowired
	BusinessSupplierComponentImpl componentFactory;
	
	@Override
	public AbstractComponent interpreter(
			MetadataField metadataField,
			TagDefinition tagDefinition,
			BuildContext buildContext) {
		// No adjustment is made. A null or any other component type from the factory passes
		// through unchanged.
		AbstractComponent component =componentFactory.createComponent(metadataField, tagDefinition, buildContext);
		return component;
	}

}
