/*
 * Spring bean named differenceCalculationInterpreter that builds the difference calculation
 * component by handing the field, tag definition and build context unchanged to
 * DifferenceCalculationComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.DifferenceCalculationComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 差异化计算解析器
 **/
@Service("differenceCalculationInterpreter")
public class DifferenceCalculationInterpreter implements TagInterpreter {

    /**
     * Field without an access modifier, so Spring injects it directly; it is the only collaborator
     * and supplies the whole result.
     */
    @Autowired
    DifferenceCalculationComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentFactory.createComponent(metadataField, tagDefinition, buildContext);
    }
}
