/*
 * Builds a line table component through LineTableComponentImpl. The tag comes from the field
 * itself, from its single sub field, or directly from the caller.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.LineTableComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LineTableComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表格
 */
@Service("lineTableTagInterpreter")
public class LineTableTagInterpreter implements TagInterpreter{
    @Autowired
    LineTableComponentImpl lineTableComponentFactory;
    @Override
    public AbstractComponent analysisTag(MetadataField originalMetadata, BuildContext buildContext) {
        if (originalMetadata.getSubFields() == null || originalMetadata.getSubFields().size() == 0) {
            return null;
        }

        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();

        TagDefinition tagDefinition = TagUtil.getTagDefByStartCode(tagDefinitions,"line-table");
        if (tagDefinition != null) {
            LineTableComponent lineTableComponent = (LineTableComponent) lineTableComponentFactory.createComponent(originalMetadata, tagDefinition, null, buildContext);
            return lineTableComponent;
        } else {
            //index下一层检查标签
            if (originalMetadata.getSubFields().size() == 1) {
                for (MetadataField subField : originalMetadata.getSubFields()) {
                    List<TagDefinition> tagDefinitionsSub = subField.getTagDefinitions();
                    TagDefinition tagDefinitionSub = TagUtil.getTagDefByStartCode(tagDefinitionsSub,"line-table");
                    if (tagDefinitionSub != null) {
                        LineTableComponent lineTableComponent = (LineTableComponent) lineTableComponentFactory.createComponent(originalMetadata, tagDefinitionSub, null, buildContext);
                        return lineTableComponent;
                    }
                }
            }

            return null;
        }

    }

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // Unlike analysisTag, this does not forward the build context; both trailing arguments are
        // null.
        return lineTableComponentFactory.createComponent(metadataField, tagDefinition,null,null);
    }
}
