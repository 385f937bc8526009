/*
 * Middle layer of the component services. initComponent chooses a form component when the parent
 * type is blank or FORM, a grid column for table parents, and null otherwise, then fills in
 * sortability and header name. Subclasses supply the concrete objects through
 * createEditFormComponent, createShowGirdColumn and createGirdColumnEditor, whose defaults are
 * null, an empty GridColumnDef and null. The inherited createComponent calls initComponent and
 * then decorates its result.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;

/**
 * 底层具体组件抽象
 */
public abstract class AbstractComponentService extends AbstractTopComponentService {

    /**
     * Parent component types that turn a field into a grid column rather than a form component.
     */
    private static final List<String> PARENT_COMPONENT_TYPE_TABLE = Arrays.asList("TABLE", "ATHENA_TABLE");

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent abstractComponent = null;
        // A parent type that is neither blank, FORM nor listed in the table types leaves the
        // result null.
        if (isBelongToFormComponent(buildContext)) {
            abstractComponent = createFormComponent(metadataField, tagDefinition, buildContext);
        } else if (PARENT_COMPONENT_TYPE_TABLE.contains(buildContext.getParentComponentType())) {
            abstractComponent = createGirdColumn(metadataField, tagDefinition, buildContext);
        }
        if (abstractComponent != null && metadataField != null) {
            // 排序
            if (buildContext.getPageDefine() != null && BooleanUtils.isTrue(buildContext.getPageDefine().getUseHasNext())) {
                abstractComponent.setSortable(metadataField.getCanSort());
            } else {
                abstractComponent.setSortable(true);
            }
            // The header name falls back to the field description only when the subclass left it
            // unset.
            if (abstractComponent.getHeaderName() == null) {
                abstractComponent.setHeaderName(metadataField.getDescription());
            }
        }
        return abstractComponent;
    }

    /**
     * 创建表单
     */
    private AbstractComponent createFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The subclass decides the concrete component; a null from it skips all settings below.
        AbstractComponent abstractComponent = createEditFormComponent(metadataField, tagDefinition, buildContext);
        if (abstractComponent != null) {
            // 排序
            if (metadataField != null && buildContext.getPageDefine() != null && buildContext.getPageDefine().getPageInfo() != null) {
                // This branch is only taken with a non-null field; a null field falls back to
                // sortable.
                abstractComponent.setSortable(metadataField.getCanSort());
            } else {
                abstractComponent.setSortable(true);
            }
            // 设置可编辑
            if (metadataField != null && !metadataField.isCanEdit()) {
                abstractComponent.setEditable(false);
            }
            // 设置标题
            if (tagDefinition != null && tagDefinition.getThemeMapTag() != null && tagDefinition.getThemeMapTag().getCustomTitle() != null && tagDefinition.getThemeMapTag().getCustomTitle()) {
                abstractComponent.setTitle(tagDefinition.getThemeMapTag().getTitle());
                abstractComponent.setHeaderName(tagDefinition.getThemeMapTag().getTitle());
            }
        }

        return abstractComponent;
    }


    /**
     * 创建form表单对应的组件，各个子类实现
     */
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return null;
    }


    /**
     * 创建表格对应的组件
     */
    public AbstractComponent createGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent abstractComponent = null;
        // A null metadataField is treated as not editable.
        if (metadataField != null && metadataField.isCanEdit()) {
            // 如果是可以编辑的时候，需要创造一个编辑器
            abstractComponent = createGirdColumnEditor(metadataField, tagDefinition, buildContext);
        } else {
            // 如果不可编辑， 直接创造显示的列
            abstractComponent = createShowGirdColumn(metadataField, tagDefinition, buildContext);
        }
        // Schema and header name fall back to the field's name and description only when the
        // subclass left them null.
        if (abstractComponent != null) {
            if (abstractComponent.getSchema() == null && metadataField != null) {
                abstractComponent.setSchema(metadataField.getName());
            }
            if (abstractComponent.getHeaderName() == null && metadataField != null) {
                abstractComponent.setHeaderName(metadataField.getDescription());
            }
            // 设置属性
            if (metadataField != null) {
                // Any field name containing "remark", for example "remark_desc", gets a width of
                // 230.
                if (metadataField.getName() != null && metadataField.getName().contains("remark")) {
                    abstractComponent.setWidth(230);
                }
            }

            // An existing editor gets the field's precision and data type; its editable flag is
            // only ever raised to true here, never lowered.
            if (metadataField != null && abstractComponent instanceof GridColumnDef) {
                GridColumnDef gridColumnDef = (GridColumnDef) abstractComponent;
                if (gridColumnDef.getEditor() != null) {
                    gridColumnDef.getEditor().setDataPrecision(metadataField.getPrecision());
                    gridColumnDef.getEditor().setDataType(metadataField.getDataType());
                    if (metadataField.isCanEdit()) {
                        gridColumnDef.getEditor().setEditable(true);
                    }

                }
            }
        }
        return abstractComponent;
    }

    /**
     * 创建显示列，各个子类自己实现
     */
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The default display column is an empty GridColumnDef, so a non-editable field under a
        // table parent always gets a component.
        return new GridColumnDef();
    }


    /**
     * 创建可以编辑的列编辑器，各个子类自己实现
     */
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Defaults to null, so an editable field under a table parent yields null from
        // createGirdColumn unless a subclass overrides this.
        return null;
    }


}
