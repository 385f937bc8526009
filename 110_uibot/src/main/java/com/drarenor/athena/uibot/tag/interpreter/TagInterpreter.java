/*
 * Contract shared by the tag interpreters. analysisTag inspects a field's own tags to find a
 * component and returns null by default. interpreter builds a component for one given tag
 * definition.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

public interface TagInterpreter {

   default AbstractComponent analysisTag(MetadataField originalMetadata, BuildContext buildContext){
        return null;
    }

    /**
     * 解析标签生成组件定义
     */
    AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext);

}
