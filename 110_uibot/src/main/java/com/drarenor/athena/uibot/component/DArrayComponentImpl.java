/*
 * Builds the sub-table (D_ARRAY) component from an array field. The result is one ArrayComponent
 * keyed by the field name, carrying the field's operations, a single empty GROUP prototype and an
 * editable flag derived from the sub-fields. It extends the top-level base service and offers no
 * demo component.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ArrayComponent;
import com.drarenor.athena.uibot.component.domain.ArrayGroupPrototype;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 子表组件
 */
@Service("dArrayComponent")
public class DArrayComponentImpl extends AbstractTopComponentService implements ComponentService {

    private static final String TYPE = "D_ARRAY";

    private static final String ARRAY_GROUP_TYPE = "GROUP";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // Returns null without touching responseFields, so there is no demo sub-table.
        return null;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        ArrayComponent arrayComponent = new ArrayComponent();
        arrayComponent.setId(metadataField.getName());
        arrayComponent.setType(TYPE);
        arrayComponent.setSchema(metadataField.getName());
        arrayComponent.setOperations(metadataField.getOperations());

        List<ArrayGroupPrototype> groupPrototypeList = new ArrayList<>();
        ArrayGroupPrototype groupPrototype = new ArrayGroupPrototype();
        // The one prototype gets a random UUID id and an empty group list, so its id changes on
        // every build.
        groupPrototype.setId(UUID.randomUUID().toString());
        groupPrototype.setType(ARRAY_GROUP_TYPE);
        groupPrototype.setGroup(new ArrayList<>());
        groupPrototypeList.add(groupPrototype);

        arrayComponent.setGroupPrototype(groupPrototypeList);
        //遍历数组子组件 如果有可编辑则为可编辑子表
        if (CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
            for (MetadataField subField : metadataField.getSubFields()) {
                if (subField.isCanEdit()) {
                    arrayComponent.setEditable(true);
                }
            }
        }
        return arrayComponent;
    }

}
