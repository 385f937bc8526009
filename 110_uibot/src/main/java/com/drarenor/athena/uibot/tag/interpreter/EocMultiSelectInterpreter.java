/*
 * Spring component named eocMultiSelectInterpreter that builds the multi-select EOC dropdown by
 * passing the field, tag definition and build context to EocMultiSelectComponentImpl and returning
 * what it creates.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.EocMultiSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 多选EOC下拉选单
 **/
@Component("eocMultiSelectInterpreter")
public class EocMultiSelectInterpreter implements TagInterpreter {

    /**
     * Injected factory that does all the work; this interpreter adds no logic of its own.
     */
    @Autowired
    private EocMultiSelectComponentImpl eocMultiSelectComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return eocMultiSelectComponent.createComponent(metadataField,tagDefinition,buildContext);
    }

}
