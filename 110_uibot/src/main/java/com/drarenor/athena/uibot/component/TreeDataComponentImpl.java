/*
 * Creates tree-data components and fills them in from a tree configuration. initComponent sets
 * only a random id, the TREEDATA type and, when a field is given, the schema. rebuildTreeConfig
 * then copies data sources, edit actions, the max level and the drag setting into runtime objects
 * and derives display nodes. It then clears the raw configuration references held on the
 * component. The private helpers are called only from rebuildTreeConfig.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.activity.domain.TreeFieldConfig;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.TreeActionRuntime;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.component.domain.TreeNode;
import com.drarenor.athena.uibot.component.domain.TreeSettingRuntime;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;

@Component
public class TreeDataComponentImpl extends AbstractTopComponentService implements ComponentService {
    private static final String COMPONENT_TYPE = "TREEDATA";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // The demo field is an editable object array named after the component type.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("TREEDATA");
        metadataField.setDescription("树形");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        responseFields.add(metadataField);
        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        TreeDataComponent treeDataComponent = new TreeDataComponent();
        treeDataComponent.setId(UUID.randomUUID().toString());
        treeDataComponent.setType(COMPONENT_TYPE);
        // A null field is accepted and leaves the schema unset.
        if (metadataField!=null) {
            treeDataComponent.setSchema(metadataField.getName());
        }
        return treeDataComponent;
    }

    /**
     * Static, so callers can apply it to any component. The main and right data-source sets go
     * into the runtime setting, and the editable flag plus the save, update, delete and move
     * actions go into the runtime action. Both objects are new, so any earlier ones are replaced.
     */
    public static void rebuildTreeConfig(TreeDataComponent treeDataComponent, TreeConfigDTO treeConfigDTO){
        //设置运行时结构
        TreeSettingRuntime treeSettingRuntime = new TreeSettingRuntime();
        treeSettingRuntime.setDataSourceSet(treeConfigDTO.getMainDataSourceSetDTO());
        treeSettingRuntime.setTargetDataSourceSet(treeConfigDTO.getRightDataSourceSetDTO());
        TreeActionRuntime treeActionRuntime = new TreeActionRuntime();
        treeActionRuntime.setEditable(treeConfigDTO.getEditable());
        treeActionRuntime.setSaveAction(treeConfigDTO.getSaveAction());
        treeActionRuntime.setUpdateAction(treeConfigDTO.getUpdateAction());
        treeActionRuntime.setDeleteAction(treeConfigDTO.getDeleteAction());
        treeActionRuntime.setMoveAction(treeConfigDTO.getMoveAction());
        treeDataComponent.setTreeSetting(treeSettingRuntime);
        treeDataComponent.setTreeAction(treeActionRuntime);
        treeDataComponent.setMaxLevel(treeConfigDTO.getMaxLevel());
        treeDataComponent.setDragDisable(treeConfigDTO.getDragDisable());
        //同时对配置项进行转换
        if (CollectionUtils.isEmpty(treeDataComponent.getNodes())){
            treeDataComponent.setNodes(convertToNodes(treeConfigDTO.getFieldConfig()));
        }

        // Both configuration fields are cleared after conversion, so a later rebuild must be given
        // the DTO as an argument.
        treeDataComponent.setTreeConfigDTO(null);
        treeDataComponent.setTreeConfig(null);

    }

    private static List<TreeNode> convertToNodes(List<TreeFieldConfig> fieldConfig) {
        // A null configuration falls back to the two default nodes node_no and node_name. An empty
        // list gives no nodes at all.
        if (fieldConfig == null) {
            return buildDefaultTreeNode();
        }
        List<TreeNode> nodes = Lists.newArrayList();
        for (TreeFieldConfig treeFieldConfig : fieldConfig) {
            // BooleanUtils.isTrue treats a null isShow as false. For example, three configs
            // flagged true, null and false produce one node.
            if (BooleanUtils.isTrue(treeFieldConfig.getIsShow())){
                TreeNode treeNode = new TreeNode();
                treeNode.setSchema(treeFieldConfig.getName());
                treeNode.setIsRequired(treeFieldConfig.getIsRequired());
                nodes.add(treeNode);
            }
        }

        return nodes;
    }

    private static List<TreeNode> buildDefaultTreeNode() {
        List<TreeNode> nodes = Lists.newArrayList();
        nodes.add(new TreeNode("node_no"));
        nodes.add(new TreeNode("node_name"));
        return nodes;
    }





}
