/*
 * Builds a form component for a head field. It attaches the group fields to that field and the API
 * metadata to the build context, then delegates to the form component factory with the other two
 * arguments as null.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.uibot.component.FormComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formInterpreter")
public class FormInterpreter {

    @Autowired
    private FormComponentImpl formFactory;

    public AbstractComponent createComponent(MetadataField headMetadataField, List<GroupMetadataField> groupMetadataFields,
                                             BuildContext buildContext, ApiMetadata apiMetadata){
        // Both assignments change the caller's objects and must happen before the factory call,
        // because the factory receives only this field and context.
        headMetadataField.setGroupMetadataFields(groupMetadataFields);
        buildContext.setApiMetadata(apiMetadata);
        return formFactory.createComponent(headMetadataField, null, null, buildContext);
    }
}
