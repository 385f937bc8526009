/*
 * Builds single EOC selector descriptors for forms or grids, depending on the inherited
 * isBelongToFormComponent check. Both builders use type EOC_SINGLE_SELECT if any sub-field has a
 * tag with that code, and EOC_SELECT otherwise. They collect sub-field names and take the header
 * name from the sub-field EocSelectInterpreter judges top-level. The names are then sorted by the
 * interpreter's field-name sets, and the first becomes the schema. initComponent then sets the
 * editable and disabled flags from the sub-fields' canEdit.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.EocSelectComponent;
import com.drarenor.athena.uibot.component.domain.EocSelectFormComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.stereotype.Component;

/**
 * eoc组件转换器
 */
@Component
public class EocSelectComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String EOC_SELECT_COMPONENT_TYPE = "EOC_SELECT";

    /**
     * eoc单选的标签代码
     */
    public static final String EOC_SINGLE_SELECT_TAG_CODE = "EOC_SINGLE_SELECT";
    /**
     * The tag code is matched against sub-field tag codes, whereas this constant is written as the
     * component type; they share text but play separate roles.
     */
    private static final String EOC_SINGLE_SELECT_COMPONENT_TYPE = "EOC_SINGLE_SELECT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = EocSelectInterpreter.createEocField(path, EOC_SELECT_COMPONENT_TYPE, false);
        metadataField.setDescription("EOC单选组件");
        responseFields.add(metadataField);
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(EOC_SELECT_COMPONENT_TYPE, metadataField.getDescription(), "eocSelectInterpreter"));
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent component = null;
        if (AbstractComponentService.isBelongToFormComponent(buildContext)) {
            component = createEocSelectFormComponent(metadataField, buildContext.getExecuteContext());
        } else {
            component = createEocSelectGridComponent(metadataField);
        }
        // Any one editable sub-field makes the whole component editable; this loop only ever sets
        // editable to true.
        if (CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
            for (MetadataField subField : metadataField.getSubFields()) {
                if (subField.isCanEdit()) {
                    component.setEditable(true);
                }
            }
        }
        // Afterwards editable and disabled are always opposites; e.g. sub-fields with canEdit
        // [false, true] give editable true, disabled false, while no sub-fields or an editable
        // flag that is null or false give editable false, disabled true.
        if (BooleanUtils.isTrue(component.getEditable())) {
            component.setDisabled(false);
        } else {
            component.setEditable(false);
            component.setDisabled(true);
        }
        return component;
    }

    /**
     * 根据子字段是否带有EOC_SINGLE_SELECT标签判断是否为单选的组件
     */
    private boolean hasEocSingleSelectTag(List<MetadataField> subFieldList) {
        // A null or empty list means no single-select tag; otherwise the scan stops at the first
        // sub-field tag whose code matches.
        if (CollectionUtils.isEmpty(subFieldList)) {
            return false;
        }
        for (MetadataField subField : subFieldList) {
            if (CollectionUtils.isNotEmpty(subField.getTagDefinitions())) {
                for (TagDefinition tagDef : subField.getTagDefinitions()) {
                    if (EOC_SINGLE_SELECT_TAG_CODE.equals(tagDef.getCode())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private AbstractComponent createEocSelectGridComponent(MetadataField metadataField) {
        EocSelectComponent component = new EocSelectComponent();
        component.setOperations(new ArrayList<>());
        if (hasEocSingleSelectTag(metadataField.getSubFields())) {
            component.setType(EOC_SINGLE_SELECT_COMPONENT_TYPE);
        } else {
            component.setType(EOC_SELECT_COMPONENT_TYPE);
        }
        // The width of 180 is set before the empty check below, so grid descriptors carry it even
        // without sub-fields.
        component.setWidth(180);

        // With no sub-fields, schemas, schema and headerName are left unset.
        if (CollectionUtils.isEmpty(metadataField.getSubFields())) {
            return component;
        }

        List<MetadataField> subFields = metadataField.getSubFields();

        // 计算EOC关系层级，用于确定前端展示的标题
        int eocRelationLevel = EocSelectInterpreter.computeEocRelationLevel(subFields);
        component.setSchemas(new ArrayList<>());
        for (MetadataField subField : subFields) {

            // All sub-field names are collected here, but sortSchemas keeps only those found in
            // the interpreter's EOC or EX_EOC name sets.
            component.getSchemas().add(subField.getName());

            // 最顶层的EOC字段，headerName取其描述
            if (EocSelectInterpreter.isTopEocRelationLevel(eocRelationLevel, subField.getName())) {
                component.setHeaderName(subField.getDescription());
            }
        }

        //将schemas进行排序处理
        component.setSchemas(sortSchemas(component.getSchemas()));

        // 只设置第一个字段
        if (CollectionUtils.isNotEmpty(component.getSchemas()) && component.getSchemas().size() > 0) {
            // The schema is the first name after sorting; if no sub-field name is in the
            // interpreter's sets, the list is empty and schema stays unset.
            component.setSchema(component.getSchemas().get(0));
        }
        return component;
    }

    private AbstractComponent createEocSelectFormComponent(MetadataField metadataField, ExecuteContext executeContext) {
        EocSelectFormComponent component = new EocSelectFormComponent();
        component.setOperations(new ArrayList<>());
        if (hasEocSingleSelectTag(metadataField.getSubFields())) {
            component.setType(EOC_SINGLE_SELECT_COMPONENT_TYPE);
        } else {
            component.setType(EOC_SELECT_COMPONENT_TYPE);
        }

        // Returning here also skips the focus-display step at the end, so a form descriptor with
        // no sub-fields never has it set.
        if (CollectionUtils.isEmpty(metadataField.getSubFields())) {
            return component;
        }

        List<MetadataField> subFields = metadataField.getSubFields();
        // 计算EOC关系层级，用于确定前端展示的标题
        int eocRelationLevel = EocSelectInterpreter.computeEocRelationLevel(subFields);
        component.setSchemas(new ArrayList<>());
        for (MetadataField subField : subFields) {
            component.getSchemas().add(subField.getName());

            // 最顶层的EOC字段，headerName取其描述
            if (EocSelectInterpreter.isTopEocRelationLevel(eocRelationLevel, subField.getName())) {
                component.setHeaderName(subField.getDescription());
            }
        }

        component.setSchemas(sortSchemas(component.getSchemas()));
        // 只设置第一个字段
        if (CollectionUtils.isNotEmpty(component.getSchemas()) && component.getSchemas().size() > 0) {
            component.setSchema(component.getSchemas().get(0));
        }
        // Focus display is true only for the "condition-detail" page code; a null execute context
        // gives false.
        component.setIsFocusDisplay(executeContext != null && "condition-detail".equals(executeContext.getPageCode()) ? true : false);
        return component;
    }


    /**
     * 将schemas按照EocSelectInterpreter中EOC字段、EX_EOC字段的顺序进行排序
     */
    private List<String> sortSchemas(List<String> schemas) {

        // Output order is the iteration order of EOC_FIELD_NAME_SET followed by that of
        // EX_EOC_FIELD_NAME_SET; names in neither set are dropped.
        List<String> sortedSchemas = new ArrayList<>(schemas.size());

        EocSelectInterpreter.EOC_FIELD_NAME_SET.forEach(schema -> {
            if (schemas.contains(schema)) {
                sortedSchemas.add(schema);
            }
        });

        EocSelectInterpreter.EX_EOC_FIELD_NAME_SET.forEach(schema -> {
            if (schemas.contains(schema)) {
                sortedSchemas.add(schema);
            }
        });

        return sortedSchemas;
    }
}
