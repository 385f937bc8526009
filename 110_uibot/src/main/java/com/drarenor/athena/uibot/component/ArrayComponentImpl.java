/*
 * Builds the component for an array metadata field. Its type depends on the page code, it gets one
 * empty GROUP prototype, and it is marked editable when any subfield can be edited.
 * initDemoComponent returns null, so no demo is produced.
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

@Service("arrayComponent")
public class ArrayComponentImpl extends AbstractTopComponentService implements ComponentService {


    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        return null;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        ArrayComponent arrayComponent = new ArrayComponent();
        arrayComponent.setId(metadataField.getName());
        //任务卡片、项目卡片中的子表为D_ARRAY模式
        if("task-card".equals(buildContext.getExecuteContext().getPageCode()) || "project-card".equals(buildContext.getExecuteContext().getPageCode())){
            arrayComponent.setType("D_ARRAY");
        }else{
            arrayComponent.setType("ARRAY");
        }
        arrayComponent.setOperations(metadataField.getOperations());
        arrayComponent.setSchema(metadataField.getName());
        // 配置prototype元数据
        List<ArrayGroupPrototype> groupPrototypeList = new ArrayList<>() ;
        // Exactly one prototype, with a random id per build and an empty group list.
        ArrayGroupPrototype groupPrototype = new ArrayGroupPrototype() ;
        groupPrototype.setId(UUID.randomUUID().toString());
        groupPrototype.setType("GROUP");
        groupPrototype.setGroup(new ArrayList<>());
        groupPrototypeList.add(groupPrototype) ;
        arrayComponent.setGroupPrototype(groupPrototypeList);

        //子字段中有可编辑的，则数组可编辑
        if(!CollectionUtils.isEmpty(metadataField.getSubFields())) {
            for (MetadataField subField : metadataField.getSubFields()) {
                if(subField.isCanEdit()) {
                    arrayComponent.setEditable(true);
                }
            }
        }

        arrayComponent.setDataType("array");
        return arrayComponent;
    }
}
