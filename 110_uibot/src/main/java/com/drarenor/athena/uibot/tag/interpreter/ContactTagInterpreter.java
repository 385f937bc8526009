/*
 * Builds a contacts component from a field and tag through the injected ContactsComponentImpl
 * factory, then clears the component's header name before returning it.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ContactsComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("contactTagInterpreter")
public class ContactTagInterpreter implements TagInterpreter {

    @Autowired
    ContactsComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent commonComponent = componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        // A null result from the factory is handed straight back. Only a real component has its
        // header name set to null.
        if (commonComponent!=null){
            commonComponent.setHeaderName(null);
        }
        return commonComponent;
    }

}
