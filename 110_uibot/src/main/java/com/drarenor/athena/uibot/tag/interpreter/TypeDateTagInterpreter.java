/*
 * Spring service registered as "typeDateTagInterpreter". It picks a picker component by the
 * field's data type. A "time" field goes to TimepickerComponentImpl and every other data type goes
 * to DatepickerComponentImpl. The tag definition and context are passed through unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.DatepickerComponentImpl;
import com.drarenor.athena.uibot.component.TimepickerComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("typeDateTagInterpreter")
public class TypeDateTagInterpreter implements TagInterpreter{

    @Autowired
    DatepickerComponentImpl componentFactory;
    @Autowired
    TimepickerComponentImpl timepickerComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The comparison is exact. A null data type, or "Time" in another case, falls through to
        // the date picker.
        if("time".equals(metadataField.getDataType())){
            return  timepickerComponent.createComponent(metadataField,tagDefinition, buildContext);
        }else {
            return componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        }
    }
}
