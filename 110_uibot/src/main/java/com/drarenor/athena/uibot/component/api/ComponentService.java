/*
 * Declares overloads that build a component from metadata and a build context; each default
 * returns null unless an implementation overrides it.
 */
package com.drarenor.athena.uibot.component.api;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

public interface ComponentService {
    default AbstractComponent createComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext ctx) {
        return null;
    }
    default AbstractComponent createComponent(GroupMetadataField gf,BuildContext ctx) {
        return null;
    }
    /**
     * By default the children are ignored and the call falls through to the three-argument
     * overload, so overriding only that overload also serves these calls.
     */
    default AbstractComponent createComponent(MetadataField imageField, TagDefinition imageTag, List<GroupMetadataField> children, BuildContext ctx){return createComponent(imageField,imageTag,ctx);};
}
