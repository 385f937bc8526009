/*
 * Builds API-driven select components from a field's operations. The first operation whose operate
 * is "SELECT-API" yields an ApiSelectComponent of type "SELECT_API". Its option map carries the
 * action, api, display and update schema from that operation's API definition, plus the relation
 * tag from the build context. The edit-form, display-column and editor-column builders all share
 * getCommonComponent, and all clear the field's operations afterwards except when the edit form
 * finds no match. The tagDefinition argument is not read here.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.OperationAPIDefineDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ApiSelectComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * API下拉选择窗组件
 */
@Service("selectApiComponent")
public class SelectApiComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 初始化带响应示例
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // 构建元数据字段
        MetadataField metadataField = new MetadataField();
        // The demo field gets no operations, so getCommonComponent returns null for it.
        metadataField.setFieldType("numeric");
        // 名称
        metadataField.setName("selectApiComponent");
        // 描述
        metadataField.setDescription("api下拉选择组件");
        // 数据类型
        metadataField.setDataType("numeric");
        // 是否是数组
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);

        // The caller's list gains the demo field and must be modifiable.
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    /**
     * 构建编辑表单组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent abstractComponent = getCommonComponent(metadataField, buildContext);
        // With no SELECT-API operation this returns null and leaves the field's operations
        // untouched.
        if (abstractComponent == null) {
            return null;
        }
        // Operations are cleared only after the component is built; clearing them first would make
        // getCommonComponent return null.
        abstractComponent.setEditable(true);
        metadataField.setOperations(null);
        return abstractComponent;
    }

    private AbstractComponent getCommonComponent(MetadataField metadataField, BuildContext buildContext) {
        // Null operations give null here, and an empty list falls through the loop to the null at
        // the end.
        if (metadataField.getOperations() == null) {
            return null;
        }
        for (OperationDTO operationDTO : metadataField.getOperations()) {
            // Only the first SELECT-API operation is used; any later ones are ignored.
            if ("SELECT-API".equals(operationDTO.getOperate())) {
                ApiSelectComponent apiSelectComponent = new ApiSelectComponent();
                apiSelectComponent.setId(UUID.randomUUID().toString());
                apiSelectComponent.setSchema(metadataField.getName());
                apiSelectComponent.setType("SELECT_API");
                // The API definition must be non-null, since each option entry reads from it.
                OperationAPIDefineDTO operationAPIDefineDTO = operationDTO.getApiDefine();
                Map<String, Object> option = new HashMap<>();
                option.put("action",operationAPIDefineDTO.getGetDataAction());
                // The build context and its execute context must be non-null to supply the
                // relation tag.
                option.put("relationTag", buildContext.getExecuteContext().getRelationTag());
                option.put("api",operationDTO.getApiDefine().getApi());
                option.put("display",operationDTO.getApiDefine().getDisplay());
                option.put("updateSchema",operationDTO.getApiDefine().getUpdateSchema());
                apiSelectComponent.setOption(option);
                apiSelectComponent.setDataType(metadataField.getDataType());
                return apiSelectComponent;
            }
        }
        return null;
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Unlike the edit form, this always returns a column definition; its editor is null when
        // no SELECT-API operation exists.
        GridColumnDef gridColumnDef = new GridColumnDef();
        AbstractComponent abstractComponent = getCommonComponent(metadataField, buildContext);
        gridColumnDef.setEditor(abstractComponent);
        gridColumnDef.setDataType(metadataField.getDataType());
        // The operations are cleared whether or not a match was found.
        metadataField.setOperations(null);
        // The column is shown read-only even though it carries the API select editor.
        gridColumnDef.setEditable(false);
        return gridColumnDef;
    }

    /**
     * 构建表格列编辑器实例
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // This matches the display column except that the column is marked editable.
        GridColumnDef gridColumnDef = new GridColumnDef();
        AbstractComponent abstractComponent = getCommonComponent(metadataField, buildContext);
        gridColumnDef.setEditor(abstractComponent);
        gridColumnDef.setDataType(metadataField.getDataType());
        // The operations are cleared here as well, so a later builder call on the same field gets
        // a null editor.
        metadataField.setOperations(null);
        gridColumnDef.setEditable(true);
        return gridColumnDef;
    }
}
