/*
 * Builds the multi-line text area widget for a metadata field in three forms: an editable form
 * component, a grid column and a read-only grid column. All three apply the same length rule to
 * the field's precision. A missing precision or length gets a fresh precision of 300, a length
 * above 500 is cut to 500, and any other length leaves the component's precision unset. The form
 * variant also reads an optional maxRows from the tag's extended "component" map, and turns on
 * focus display on the "condition-detail" page. The demo entry point attaches default TEXTAREA tag
 * definitions to a synthetic field before building it.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 多行文本编辑控件
 */
@Service("textareaComponent")
public class TextAreaComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "TEXTAREA";

    /**
     * Key looked up inside the map stored under "component" in the tag's extendedInfo.
     */
    private static final String MAX_ROWS = "maxRows";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                               List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("textareaComponent");
        metadataField.setDescription("文字域控件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // Default tag definitions are made from the type, the field description and the
        // interpreter name "textAreaTagInterpreter", and they are set before the field is added
        // and built.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE, metadataField.getDescription(),
                "textAreaTagInterpreter"));
        responseFields.add(metadataField);
        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        // Label and header both take the description, so form and grid show the same caption.
        commonComponent.setLabel(metadataField.getDescription());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setEditable(true);
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // 单据详情页渲染为代办事由
        commonComponent.setIsFocusDisplay(
                StringUtils.equals("condition-detail",buildContext.getExecuteContext().getPageCode())
        );
        Precision precision = metadataField.getPrecision();
        // Worked cases: length 800 is set to 500 and the precision is attached, and length 300
        // leaves the component's precision unset. A null precision or null length attaches a new
        // precision of 300. The cap of 500 is written into the object getPrecision returned.
        if(null != precision && null != precision.getLength()) {
            Integer length = precision.getLength();
            if((null != length) && (length > 500)) {
                precision.setLength(500);
                commonComponent.setDataPrecision(precision);
            }
        }else{
            precision=new Precision();
            precision.setLength(300);
            commonComponent.setDataPrecision(precision);
        }
        // Without a tag, or with empty extended info, only the settings above apply.
        if(tagDefinition!=null && !MapUtils.isEmpty(tagDefinition.getExtendedInfo())){
            Map<String, Object> extendedInfo = tagDefinition.getExtendedInfo();
            // "component" must be a map and maxRows an Integer; other types throw
            // ClassCastException. For example, {"component": {"maxRows": 6}} gives maxRows 6.
            if(extendedInfo.get("component") != null && MapUtils.isNotEmpty((Map<?, ?>)extendedInfo.get("component"))){
                if(((Map<?, ?>)extendedInfo.get("component")).containsKey(MAX_ROWS)){
                    Map<String, Object> component = (Map<String, Object>)extendedInfo.get("component");
                    commonComponent.setMaxRows((Integer) component.get(MAX_ROWS));
                }
            }

            return commonComponent;
        }
        return commonComponent;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // This column carries no editor, schema or header: only the type, the grid flags and
        // possibly the precision.
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setType(COMPONENT_TYPE);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);

        Precision precision = metadataField.getPrecision();
        // Same length rule as the form variant: a length above 500 is capped and attached, and a
        // null precision or length is replaced by 300. Any other length is left unattached.
        if(null != precision && null != precision.getLength()) {
            Integer length = precision.getLength();
            if((null != length) && (length > 500)) {
                precision.setLength(500);
                gridColumnDef.setDataPrecision(precision);
            }
        }else{
            precision=new Precision();
            precision.setLength(300);
            gridColumnDef.setDataPrecision(precision);
        }
        return gridColumnDef;
    }

    private CommonComponent getGirdColumnEditor(MetadataField metadataField, BuildContext buildContext) {
        CommonComponent girdColumnEditor = new CommonComponent();
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COMPONENT_TYPE);
        girdColumnEditor.setEditable(true);
        girdColumnEditor.setShowIcon(!"basic-data".equals(buildContext.getExecuteContext().getPageCode()));
        return girdColumnEditor;
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        //展示并没有特殊配置,不需要使用column-editor
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setType(COMPONENT_TYPE);
        // Editing is explicitly switched off here, which separates this column from the one the
        // editor variant returns.
        gridColumnDef.setEditable(false);
        Precision precision = metadataField.getPrecision();
        if(null != precision && null != precision.getLength()) {
            Integer length = precision.getLength();
            if((null != length) && (length > 500)) {
                precision.setLength(500);
                gridColumnDef.setDataPrecision(precision);
            }
        }else{
            precision=new Precision();
            precision.setLength(300);
            gridColumnDef.setDataPrecision(precision);
        }
        return gridColumnDef;
    }
}
