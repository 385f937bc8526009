/*
 * Spring bean named dataFlowStatusInterpreter that builds the workflow status component by passing
 * the field, tag definition and build context straight to DataFlowStatusComponentImpl and
 * returning its result.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.DataFlowStatusComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * flowStatus 工作流节点解析器
 **/
@Service("dataFlowStatusInterpreter")
public class DataFlowStatusInterpreter implements TagInterpreter {

    /**
     * Injected factory that does all the work; this interpreter adds no logic of its own.
     */
    @Autowired
    private DataFlowStatusComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentFactory.createComponent(metadataField, tagDefinition, buildContext);
    }

}
