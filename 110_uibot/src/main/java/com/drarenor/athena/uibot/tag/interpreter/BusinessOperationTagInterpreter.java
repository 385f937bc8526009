/*
 * Spring service, named businessOperationTagInterpreter, that implements TagInterpreter. It
 * delegates component creation to the injected business-operation component factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.BusinessOperationComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("businessOperationTagInterpreter")
public class BusinessOperationTagInterpreter implements TagInterpreter {

  @Autowired
  BusinessOperationComponentImpl componentFactory;

  @Override
  public AbstractComponent interpreter(
      MetadataField metadataField,
      TagDefinition tagDefinition,
      BuildContext buildContext) {
    // The component comes back exactly as the factory built it. No header, width or null handling
    // happens here.
    AbstractComponent component =componentFactory.createComponent(metadataField, tagDefinition, buildContext);
    return component;
  }

}
