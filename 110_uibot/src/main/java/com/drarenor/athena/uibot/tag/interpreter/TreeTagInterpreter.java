/*
 * Builds a hierarchical tree component for a field. analysisTag finds the tree from the field's
 * own tags and needs the "BUSINESS_TREE" tag plus at least one sub-field. interpreter builds it
 * from a tag definition chosen by the caller. Both delegate to TreeComponentImpl, through
 * different overloads.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.TreeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 层级树
 */
@Service("treeTagInterpreter")
public class TreeTagInterpreter implements TagInterpreter{

    @Autowired
    TreeComponentImpl treeComponent;

    /**
     * 分析标签
     */
    @Override
    public AbstractComponent analysisTag(MetadataField originalMetadata, BuildContext buildContext) {
        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
        // A field with null or empty sub-fields, or with no tag definitions, gives null because it
        // has no levels to show as a tree.
        if(  originalMetadata.getSubFields() == null || originalMetadata.getSubFields().size() == 0 ||  CollectionUtils.isEmpty(tagDefinitions)){
            return null;
        }
        // Any tag other than BUSINESS_TREE is ignored. Without that tag the result is null.
        TagDefinition tagDefinition = TagUtil.getTagDefByCode(tagDefinitions, "BUSINESS_TREE");
        if(tagDefinition != null){
           // Uses the four-argument factory overload with null as the third argument, while
           // interpreter uses the three-argument one.
           return treeComponent.createComponent(originalMetadata,tagDefinition,null, buildContext);
        }
        return null;
    }

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return treeComponent.createComponent(metadataField,tagDefinition, buildContext);
    }
}
