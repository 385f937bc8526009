/*
 * Turns a metadata field into a one-level tree component. It takes the first subfield whose data
 * type is "object" as the node detail, then builds a title and icon map for each of that detail's
 * own subfields. The icon is the first non-blank icon name found in the subfield's tag
 * definitions. initComponent sends fields to this builder. The demo method builds a sample array
 * field holding a root id and a tree_detail array with parent, node and name columns, then passes
 * it to the inherited four-argument createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.TreeComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class TreeComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String COMPONENT_TYPE = "TREE";
    /**
     * 创建树组件
     *
     * @param metadataField 字段
     */
    private AbstractComponent createComponent(MetadataField metadataField,TagDefinition tagDefinition) {
        String parentSchema = metadataField.getName();
        if(CollectionUtils.isEmpty(metadataField.getSubFields())){
            return null;
        }

        //只支持一层树组件 先找到明细
        for(MetadataField subShowField:metadataField.getSubFields()){
            if("object".equals(subShowField.getDataType())){
                TreeComponent treeComponent = createTreeComponent(parentSchema,subShowField);
                // The detail subfield's own subfields become the visible node fields.
                treeComponent.setFields(analysisShowFields(subShowField.getSubFields()));
                return treeComponent;
            }
        }

        return null;
    }

    /**
     * Each entry stores the subfield name under "title" and its icon, which may be null, under
     * "icon", in subfield order.
     */
    private List<Map<String,Object>> analysisShowFields(List<MetadataField> subFields) {
        List<Map<String,Object>> showFields = new ArrayList<>();
        for(MetadataField metadataField:subFields){
            String fieldName = metadataField.getName();
            String icon = analysisIcon(metadataField.getTagDefinitions());
            Map<String,Object> showField = new HashMap<>();
            showField.put("title",fieldName);
            showField.put("icon",icon);
            showFields.add(showField);
        }


        return showFields;
    }

    /**
     * Returns null for a null or empty tag list, or when every tag lacks an icon or has a blank
     * icon name. Otherwise the first usable icon name is returned.
     */
    private String analysisIcon(List<TagDefinition> tagDefinitions) {
        if(CollectionUtils.isNotEmpty(tagDefinitions)){
            for(TagDefinition tagDef:tagDefinitions){
                if(tagDef.getIcon() != null && StringUtils.isNotBlank(tagDef.getIcon().getName())){
                    return tagDef.getIcon().getName();
                }
            }
        }
        return null;
    }

    private TreeComponent createTreeComponent(String parentSchema, MetadataField metadataField) {
        TreeComponent treeComponent = new TreeComponent();
        treeComponent.setId(UUID.randomUUID().toString());
        // The schema is the parent field's name and the sub-schema is the detail subfield's name,
        // which links the tree to its nested data.
        treeComponent.setSchema(parentSchema);
        treeComponent.setSubSchema(metadataField.getName());
        treeComponent.setType(COMPONENT_TYPE);
        return treeComponent;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return createComponent(metadataField,tagDefinition);
    }

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField  = MetadataField.createArrayField(COMPONENT_TYPE,"树控件",path,false);
        responseFields.add(metadataField);

        MetadataField subField = MetadataField.createSimpleField("root_id","根节点","string",path,false);
        metadataField.getSubFields().add(subField);
        //加一个树的明细
        MetadataField detailField = MetadataField.createArrayField("tree_detail","明细",path,false);
        metadataField.getSubFields().add(detailField);

        // Detail columns are placed under path+".tree_detail". For example, path "data" gives
        // "data.tree_detail" for all three columns.
        detailField.addField(MetadataField.createSimpleField("parent_node","父节点id","string",path+".tree_detail",false));
        detailField.addField(MetadataField.createSimpleField("child_node","节点id","string",path+".tree_detail",false));
        detailField.addField(MetadataField.createSimpleField("child_node_name","子节点","string",path+".tree_detail",false));

        // This calls the inherited four-argument createComponent, not the private two-argument
        // builder above.
        return createComponent(metadataField,null,null,buildContext);
    }
}
