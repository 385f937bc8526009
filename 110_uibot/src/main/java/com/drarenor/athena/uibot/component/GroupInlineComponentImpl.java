/*
 * Builds an inline group of type "GROUP_INLINE" from a whole metadata group rather than a single
 * field. The single-field createComponent always returns null. The group overload turns the
 * group's fields into form columns through CommonComponentUtil and wraps them in one component,
 * returning null when no columns come back.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GroupInLineComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.CommonComponentUtil;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component("groupInlineComponent")
public class GroupInlineComponentImpl implements ComponentService {

    @Resource
    private CommonComponentUtil commonComponentUtil;

    /**
     * This service yields components only from a GroupMetadataField; this single-field form always
     * gives null.
     */
    @Override
    public AbstractComponent createComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return null;
    }

    @Override
    public AbstractComponent createComponent(GroupMetadataField groupMetadataField, BuildContext buildContext) {
        List<AbstractComponent> group = commonComponentUtil.createFormColumns(groupMetadataField.getMetadataFields(),buildContext);
        // A null or empty column list gives a null result, which callers must handle.
        if(CollectionUtils.isNotEmpty(group)) {
            GroupInLineComponent groupInLineComponent = new GroupInLineComponent();
            groupInLineComponent.setId(UUID.randomUUID().toString());
            groupInLineComponent.setDataType("object");
            groupInLineComponent.setType("GROUP_INLINE");

            groupInLineComponent.setGroup(group);
            return groupInLineComponent;
        }
        return null;
    }
}
