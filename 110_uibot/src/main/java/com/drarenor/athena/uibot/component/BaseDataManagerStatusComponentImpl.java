/*
 * Builds the read-only status column for base-data management. It also produces a sample field
 * whose tag definition carries two states (valid with value "Y" as default, invalid with value
 * "V") and the transitions between them. initComponent sets fixed display settings, then copies
 * the state and transition configs from the tag when the tag is a
 * BaseDataManagerStatusTagDefinition. The schema is cleared when either config is missing.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BaseDataManagerStatusComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.BaseDataManagerStatusTagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("baseDataManagerStatusComponent")
public class BaseDataManagerStatusComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * The same code is used as the sample tag definition code and as the component type.
     */
    private static final String COMPONENT_TYPE = "BASE_DATA_MANAGER_STATUS";

    @Autowired
    protected MessageUtils messageUtils;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields){
        // Builds a sample string field and appends it to the caller's responseFields list before
        // its tag definitions are attached.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("baseDataManagerStatusComponent");
        metadataField.setDescription("数据状态组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        List<TagDefinition> tagDefs = Lists.newArrayList();

        BaseDataManagerStatusTagDefinition tagDef = new BaseDataManagerStatusTagDefinition();
        tagDef.setCode(COMPONENT_TYPE);
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName("baseDataManagerStatusInterpreter");
        tagDef.setCustomize(false);

        // Defines two states, "valid" (default, success theme) and "invalid" (danger theme), each
        // with localized titles.
        String json = "[" +
                "{" +
                "\"default\":true," +
                "\"theme\":\"success\"," +
                "\"language\":{\"title\":{\"zh_TW\":\"生效\",\"en_US\":\"Valid\"}}," +
                "\"id\":\"valid\"," +
                "\"title\":\"生效\"," +
                "\"value\":\"Y\"" +
                "}," +
                "{" +
                "\"theme\":\"danger\"," +
                "\"language\":{\"title\":{\"zh_TW\":\"失效\",\"en_US\":\"Invalid\"}}," +
                "\"id\":\"invalid\"," +
                "\"title\":\"失效\"," +
                "\"value\":\"V\"" +
                "}" +
                "]";
        tagDef.setStateConfig(JsonUtils.jsonToObject(json, new TypeReference<List<Map<String, Object>>>(){}));

        // Each state can move only to the other: valid to invalid, and invalid to valid.
        json = "[" +
                "{" +
                "\"sourceId\":\"valid\"," +
                "\"targetIds\":[\"invalid\"]," +
                "\"description\":\"生效--》失效\"" +
                "}," +
                "{" +
                "\"sourceId\":\"invalid\"," +
                "\"targetIds\":[\"valid\"]," +
                "\"description\":\"失效--》生效\"" +
                "}" +
                "]";
        tagDef.setStateTransferConfig(JsonUtils.jsonToObject(json, new TypeReference<List<Map<String, Object>>>(){}));
        tagDefs.add(tagDef);
        metadataField.setTagDefinitions(tagDefs);

        // The tag definition built above is passed along so the status configs reach the
        // component.
        return createComponent(metadataField , tagDef , null , buildContext);
    }


    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){

        // The column is always disabled, not editable and not sortable, but it can be filtered and
        // row-grouped.
        BaseDataManagerStatusComponent commonComponent = new BaseDataManagerStatusComponent();

        commonComponent.setDisabled(true);
        // The header comes from the message resource, not from the field description.
        commonComponent.setHeaderName(messageUtils.getMessage("uibot.template.basicData.column.headerName"));
        commonComponent.setEditor(null);
        commonComponent.setWidth(90);
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSortable(false);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        commonComponent.setEditable(Boolean.FALSE);


        // Any other tag type leaves the state and transition configs unset and the schema
        // untouched.
        if (tagDefinition instanceof BaseDataManagerStatusTagDefinition) {
            BaseDataManagerStatusTagDefinition baseDataManagerStatusTagDefinition = (BaseDataManagerStatusTagDefinition) tagDefinition;
            // 状态定义
            commonComponent.setStateConfig(baseDataManagerStatusTagDefinition.getStateConfig());
            // 状态流转配置
            commonComponent.setStateTransferConfig(baseDataManagerStatusTagDefinition.getStateTransferConfig());

            // If either config is null the schema is set to an empty string, so both must be
            // present for the schema to be left as is.
            if (null == commonComponent.getStateConfig() || null == commonComponent.getStateTransferConfig()) {
                commonComponent.setSchema("");
            }
        }

        return commonComponent;
    }


}
