/*
 * Provides a "GROUP" component that starts as an empty container. initDemoComponent builds a
 * sample object field named GROUP, appends it to the response fields and passes it to the
 * inherited createComponent with no tag definition. initComponent returns a GroupComponent with a
 * random id and a fresh empty child list; the field, tag and context arguments are not read.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GroupComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service("groupComponent")
public class GroupComponentImpl extends AbstractTopComponentService implements ComponentService {
    /**
     * Serves both as the demo field's name and as the component's type.
     */
    private static final String GROUP_NAME = "GROUP";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // 创建分组示例
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName(GROUP_NAME);
        metadataField.setDataType("object");
        metadataField.setDescription("分组组件");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        String uuid = UUID.randomUUID().toString();
        GroupComponent groupComponent = new GroupComponent();
        groupComponent.setId(uuid);
        groupComponent.setType(GROUP_NAME);
        // group is an empty list, not null, so the component has no children when it is returned.
        List<AbstractComponent> group = new ArrayList<>();
        groupComponent.setGroup(group);
        return groupComponent;
    }

}
