/*
 * Turns metadata fields into form components, keeping field order. Fields of a merge-display type
 * become a GridColumnDef whose columns come from recursing into that field's sub-fields. All other
 * fields are turned into components one at a time by the injected FieldInterpreter.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.interpreter.FieldInterpreter;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.interpreter.ContainExplicitMergeInterpreter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class CommonComponentUtil {

    @Resource
    private FieldInterpreter fieldInterpreter;

    public List<AbstractComponent> createFormColumns(List<MetadataField> metadataFields,
                                                     BuildContext buildContext) {
        List<AbstractComponent> formColumns = new ArrayList<>();
        for (MetadataField metadataField : metadataFields) {
            if (ContainExplicitMergeInterpreter.isMergeDisplay(metadataField.getFieldType())) {
                // The result is cast to GridColumnDef for merge-display types so its columns can
                // be set.
                GridColumnDef containExplicitFormComponent = (GridColumnDef) ContainExplicitMergeInterpreter.createMergeDisplayComponent(
                        metadataField, null, buildContext);
                // The recursion nests as deep as the sub-fields do, and each level follows the
                // same merge-or-interpret rule.
                List<AbstractComponent> columns = createFormColumns(metadataField.getSubFields(), buildContext);
                containExplicitFormComponent.setColumns(columns);
                formColumns.add(containExplicitFormComponent);
            } else {
                AbstractComponent componentObject = fieldInterpreter.interpreterTag(metadataField, buildContext);
                formColumns.add(componentObject);
            }
        }

        return formColumns;
    }
}
