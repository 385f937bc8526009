/*
 * Builds radio-group UI components from a metadata field and a tag definition. For edit forms it
 * builds a radio component, and for grid columns it builds a column definition whose editor is a
 * select component with the same options. Options and style come from the tag definition when one
 * is passed. Otherwise they come from the field's own tag definitions whose interpreter service
 * name is "radioGroupTagInterpreter". The demo method builds a sample string field with two
 * options, appends it to the caller's response list, and passes both to the inherited
 * createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.RadioComponent;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * 单选组件
 */
@Service("radioGroupComponent")
public class RadioGroupComponentImpl extends AbstractComponentService implements ComponentService {

    // 编辑表单类型
    private static final String EDIT_FORM_TYPE = "RADIO_GROUP";
    // 表格列编辑器类型
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "RADIO_GROUP";

    /**
     * 初始化带响应示例
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // 构建元数据字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        // 名称
        metadataField.setName("radioGroupComponent");
        // 描述
        metadataField.setDescription("选择组件");
        // 数据类型
        metadataField.setDataType("string");
        // 是否是数组
        metadataField.setArray(false);
        // The demo field is editable and sits at the path given by the caller.
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The precision length of 80 is the same value the other demo fields here use.
        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);

        // The caller's list is changed in place, so it must be modifiable; an unmodifiable list
        // would throw UnsupportedOperationException here.
        responseFields.add(metadataField);

        // 构建标签对象
        TagDefinition tagDefinition = new TagDefinition();
        // A fresh map is set first because the next lines write through getExtendedInfo(). The
        // options list can be stored before it is filled because the map holds the same list
        // reference.
        tagDefinition.setExtendedInfo(new HashMap<>());
        List<Map<String, Object>> options = new ArrayList<>();
        tagDefinition.getExtendedInfo().put("options", options);
        Map<String, Object> option = new HashMap<>();
        option.put("value", "1");
        option.put("title", "更换");
        options.add(option);
        // A new map is needed for the second option; reusing the first would overwrite its "1"
        // entry, which the list already holds.
        option = new HashMap<>();
        option.put("value", "2");
        option.put("title", "维修");
        options.add(option);

        // The options travel in the tag definition built here, not in the field, which has no tag
        // definitions set by this method.
        return createComponent(metadataField, tagDefinition, null, buildContext);
    }

    /**
     * 构建编辑表单组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // 实例化radio组件
        RadioComponent radioComponent = new RadioComponent();
        // 类型
        radioComponent.setType(EDIT_FORM_TYPE);
        // schema
        radioComponent.setSchema(metadataField.getName());
        // 标题
        radioComponent.setTitle(metadataField.getDescription());
        // 标题
        radioComponent.setHeaderName(metadataField.getDescription());
        // With a tag definition passed in, its extended info must be non-null. A missing "style"
        // key becomes "", while a missing "options" key sets the options to null.
        if (tagDefinition != null) {
            String style = tagDefinition.getExtendedInfo().get("style") == null ? "" : tagDefinition.getExtendedInfo().get("style").toString();
            radioComponent.setStyle(style);
            List<Map<String, Object>> options = (List<Map<String, Object>>) tagDefinition.getExtendedInfo().get("options");
            radioComponent.setOptions(options);
        } else {
            // Fallback path: the field's tag definition list must be non-null. Each matching tag
            // overwrites style and options, so the last match wins, and with no match both stay
            // unset.
            for (TagDefinition tagDefinitionItem : metadataField.getTagDefinitions()) {
                if ("radioGroupTagInterpreter".equals(tagDefinitionItem.getInterpreterServiceName())) {
                    String style = tagDefinitionItem.getExtendedInfo().get("style") == null ? "" : tagDefinitionItem.getExtendedInfo().get("style").toString();
                    radioComponent.setStyle(style);
                    List<Map<String, Object>> options = (List<Map<String, Object>>) tagDefinitionItem.getExtendedInfo().get("options");
                    radioComponent.setOptions(options);
                }
            }
        }

        return radioComponent;
    }

    /**
     * 构建表格列编辑器实例
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // 实例化select组件
        SelectComponent selectComponent = new SelectComponent();
        // id
        selectComponent.setId(UUID.randomUUID().toString());
        // schema
        selectComponent.setSchema(metadataField.getName());
        // 类型
        selectComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);

        // Only options are copied for the column editor, not style. The editor also gets a new
        // random id on every call.
        if (tagDefinition != null) {
            List<Map<String, Object>> options = (List<Map<String, Object>>) tagDefinition.getExtendedInfo().get("options");
            selectComponent.setOptions(options);
        } else {
            // The same fallback applies as in the edit form: the last "radioGroupTagInterpreter"
            // match wins, and the field's tag list must be non-null.
            for (TagDefinition tagDefinitionItem : metadataField.getTagDefinitions()) {
                if ("radioGroupTagInterpreter".equals(tagDefinitionItem.getInterpreterServiceName())) {
                    List<Map<String, Object>> options = (List<Map<String, Object>>) tagDefinitionItem.getExtendedInfo().get("options");
                    selectComponent.setOptions(options);
                }
            }
        }

        // The select component is not returned directly; it is wrapped as the editor of a grid
        // column definition.
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(selectComponent);

        return gridColumnDef;
    }

}
