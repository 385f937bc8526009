/*
 * Maps a metadata field to a control whose shape depends on the parent component type in the build
 * context and on whether the field is editable. With no parent or a FORM parent, the field becomes
 * a standalone form control: INPUT when editable and LABEL otherwise. With a TABLE parent, it
 * becomes a grid column def that gets an editor only for editable fields. No demo component is
 * offered.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 控件通过参数控制显示 展示形式按照类型变更
 */
@Service("controlComponent")
public class ControlComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE_LABEL = "LABEL";
    private static final String COMPONENT_TYPE_INPUT = "INPUT";
    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";
    private static final String PARENT_COMPONENT_TYPE_FORM = "FORM";


    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // No demo field is registered and null is returned, so callers of the demo path get
        // nothing from this service.
        return null;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

        // A blank parent type counts the same as FORM, so null, empty or whitespace-only values
        // all take the form branch.
        if (StringUtils.isBlank(buildContext.getParentComponentType()) || PARENT_COMPONENT_TYPE_FORM.equals(buildContext.getParentComponentType())) {
            //如果父组件为DForm或者DForm不存在，则作为独立组件对待
            return formComponent(metadataField);
        } else if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
            // 表格组件渲染
            return gridComponent(metadataField);
        }

        // Any parent type other than blank, FORM or TABLE yields null, so the caller must tolerate
        // a missing component.
        return null;
    }

    /**
     * 表单组件，单独作为一个表单组件
     */
    private AbstractComponent formComponent(MetadataField metadataField) {
        //是否可编辑展示对应组件
        if (metadataField.isCanEdit()) {
            CommonComponent commonComponent = new CommonComponent();
            commonComponent.setId(metadataField.getName());
            commonComponent.setType(COMPONENT_TYPE_INPUT);
            commonComponent.setSchema(metadataField.getName());
            commonComponent.setHeaderName(metadataField.getDescription());
            // Trim behaviour is read from the field's tags through TagUtil; read-only labels never
            // get this setting.
            commonComponent.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
            return commonComponent;
        } else {
            LabelTitleComponent labelTitleComponent = new LabelTitleComponent();
            labelTitleComponent.setId(metadataField.getName());
            labelTitleComponent.setType(COMPONENT_TYPE_LABEL);
            labelTitleComponent.setSchema(metadataField.getName());
            labelTitleComponent.setTitle(metadataField.getDescription());
            labelTitleComponent.setHeaderName(metadataField.getDescription());
            return labelTitleComponent;
        }
    }


    /**
     * 属性字段转换为GridColumnDef
     */
    private AbstractComponent gridComponent(MetadataField metadataField) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        // The column type is INPUT even for read-only fields. Editability is expressed only by
        // whether an editor is attached below.
        gridColumnDef.setType(COMPONENT_TYPE_INPUT);

        if (metadataField.isCanEdit()) {
            CommonComponent girdColumnEditor = new CommonComponent();
            // The editor gets a random UUID as its id, so the id changes on every build of the
            // same field.
            girdColumnEditor.setId(UUID.randomUUID().toString());
            girdColumnEditor.setSchema(metadataField.getName());
            girdColumnEditor.setType(COMPONENT_TYPE_INPUT);

            gridColumnDef.setEditor(girdColumnEditor);
            // Trim is set on the column only for editable fields; read-only columns leave
            // enableTrim at its default.
            gridColumnDef.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));

        }
        return gridColumnDef;
    }


}
