/*
 * Top of the component-service hierarchy. createComponent calls the subclass's initComponent and
 * then decorates the result from the metadata field: schema, path, width, editability, precision,
 * data type, icons, thousand separators and open-window operation editors. It ends by forcing
 * read-only when the build context calls for it. processOpenWindowEditor keeps the field's
 * row-attached open-window operations and rewrites the component's type, editor and editability
 * for each one, using getRelationSchemas to collect the back-fill keys that decide greying out.
 * Steps run in a fixed order, and later steps overwrite flags set by earlier ones.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineButtonDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.component.api.CapableComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.IconDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractTopComponentService implements CapableComponentService {

    /**
     * Operate values treated as opening a window; operations with any other operate value are
     * ignored by processOpenWindowEditor.
     */
    private static final List<String> OPEN_WINDOW_OPERATE_LIST = Arrays.asList("openwindow", "openChart", "open-task-window");

    /**
     * 创建请求的组件, 参数包括所属schema的metadataField以及当前所属的tagDefinition
     */
    public AbstractComponent createComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // A null result skips all decoration, and null is returned.
        AbstractComponent abstractComponent = initComponent(metadataField, tagDefinition, buildContext);
        if (abstractComponent != null) {
            if (metadataField != null) {
                if (abstractComponent.getSchema() == null) {
                    abstractComponent.setSchema(metadataField.getName());
                }
                // 这个组件需要置灰
                abstractComponent.setRelationSchemas(Collections.singletonList(abstractComponent.getSchema()));
                // 添加主路径
                abstractComponent.setPath(metadataField.getPath());
                if (metadataField.getName() != null && metadataField.getName().contains("remark")) {
                    abstractComponent.setWidth(230);
                }
                // Editable fields are enabled here; non-editable fields keep whatever
                // initComponent set.
                if (metadataField.isCanEdit()) {
                    abstractComponent.setDisabled(false);
                    abstractComponent.setEditable(true);
                }

                // 添加precision
                if (metadataField.getPrecision() != null) {
                    abstractComponent.setDataPrecision(metadataField.getPrecision());
                }

                if (abstractComponent.getDataType() == null) {
                    abstractComponent.setDataType(metadataField.getDataType());
                }
                abstractComponent.setTagDefinitions(metadataField.getTagDefinitions());

                // A width of null or 0 falls back to displayWidth only when that is positive; a
                // width already set, such as 230 for a remark field, is kept.
                if ((abstractComponent.getWidth() == null || abstractComponent.getWidth().intValue() == 0) && metadataField.getDisplayWidth() > 0) {
                    abstractComponent.setWidth(metadataField.getDisplayWidth());
                }

                if (abstractComponent instanceof GridColumnDef) {
                    GridColumnDef gridColumnDef = (GridColumnDef) abstractComponent;
                    if (metadataField.getPrecision() != null) {
                        gridColumnDef.setDataPrecision(metadataField.getPrecision());
                    }
                    // For grid columns the data type is overwritten with the field's, even when
                    // initComponent had already set one.
                    gridColumnDef.setDataType(metadataField.getDataType());
                    if (gridColumnDef.getEditor() != null) {
                        gridColumnDef.getEditor().setDataPrecision(metadataField.getPrecision());
                        gridColumnDef.getEditor().setDataType(metadataField.getDataType());
                        if (metadataField.isCanEdit()) {
                            gridColumnDef.getEditor().setEditable(true);
                        }
                    }
                }

                // 千分位显示
                setThousandthPercentile(abstractComponent, metadataField);

                // 表格宽度
                if ((abstractComponent.getWidth() == null || abstractComponent.getWidth().intValue() == 0) && metadataField.getDisplayWidth() > 0) {
                    abstractComponent.setWidth(metadataField.getDisplayWidth());
                }

                // 展示icon
                addIcon(metadataField, tagDefinition, abstractComponent);

                // 处理弹窗
                processOpenWindowEditor(abstractComponent, metadataField, buildContext);
            }
            // 兜底的类型是文本
            if (abstractComponent.getType() == null) {
                abstractComponent.setType("LABEL");
            }
            // 扩展其他属性
            if (metadataField != null && CollectionUtils.isNotEmpty(metadataField.getOperations())) {
                // 跳转
                abstractComponent.setIsNavigate(metadataField.getIsNavigate());
                // 设置operations方法
                abstractComponent.setOperations(metadataField.getOperations());
            }

            // When isComponentReadOnlyAfterInit holds for the context, this last step overrides
            // every editability setting made above.
            if (isComponentReadOnlyAfterInit(buildContext)) {
                abstractComponent.setDisabled(true);
                abstractComponent.setEditable(false);
            }
        }
        return abstractComponent;
    }

    /**
     * 给元数据添加弹窗编辑器
     * @param abstractComponent
     * @param metadataField
     * @param buildContext
     */
    static void processOpenWindowEditor(AbstractComponent abstractComponent, MetadataField metadataField, BuildContext buildContext) {
        //如果元数据字段绑定了操作，且是指定的操作
        if (metadataField != null && !CollectionUtils.isEmpty(metadataField.getOperations())) {
            // Keeps only operations that have a listed operate value, both an openWindowDefine and
            // an attach, and attach mode "row". Kept operations also get their condition cleared,
            // which changes the field's own OperationDTO objects.
            List<OperationDTO> openWindowOperations = metadataField.getOperations().stream()
                    .filter(operationDTO -> {
                        if (operationDTO.getOperate() != null && OPEN_WINDOW_OPERATE_LIST.contains(operationDTO.getOperate())) {
                            if (null == operationDTO.getOpenWindowDefine() || operationDTO.getAttach() == null) {
                                return false;
                            }
                            AttachDTO attachDTO = operationDTO.getAttach();
                            // 只保留挂在行上的操作
                            if (!"row".equals(attachDTO.getMode())) {
                                return false;
                            }
                            operationDTO.setCondition(null);
                            return true;
                        }
                        return false;
                    }).collect(Collectors.toList());

            // Without existing operations, the filtered list itself becomes the component's list;
            // otherwise the filtered operations are appended to it.
            if (abstractComponent.getOperations() == null) {
                abstractComponent.setOperations(openWindowOperations);
            } else {
                abstractComponent.getOperations().addAll(openWindowOperations);
            }
            // Each kept operation reapplies the steps below, so with several operations the last
            // one's settings win.
            for (OperationDTO operationDTO : openWindowOperations) {

                if (operationDTO.getDisabledSelected() != null) {
                    abstractComponent.setDisabledSelected(operationDTO.getDisabledSelected());
                }

                // 获取需要置灰的字段
                List<String> relationSchemas = new ArrayList<>();
                abstractComponent.setRelationSchemas(relationSchemas);
                if (operationDTO.getOpenWindowDefine() != null) {
                    getRelationSchemas(operationDTO, relationSchemas);
                }
                //焦点钻入
                abstractComponent.setIsFocusDisplay(StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()));
                // openWindowDefine is non-null here because the filter dropped operations without
                // one.
                if (BooleanUtils.isTrue(operationDTO.getOpenWindowDefine().getApplyToArray())) {
                    // 行操作
                    // 指定type为FORM_OPERATION_EDITOR
                    abstractComponent.setType("FORM_OPERATION_EDITOR");
                    // For operations applied to arrays, a grid column without an editor is
                    // disabled, and an existing editor is removed.
                    if (abstractComponent instanceof GridColumnDef) {
                        GridColumnDef gridColumnDef = (GridColumnDef) abstractComponent;
                        if (gridColumnDef.getEditor() == null) {
                            gridColumnDef.setEditable(false);
                            gridColumnDef.setDisabled(true);
                        } else {
                            gridColumnDef.setEditor(null);
                        }
                        if (CollectionUtils.isNotEmpty(operationDTO.getFields())) {
                            gridColumnDef.setFields(operationDTO.getFields());
                        }
                    }

                } else {
                    // 这种的是表格才有的，所以需要特别将field字段映射到schema中
                    if (abstractComponent instanceof GridColumnDef) {
                        GridColumnDef gridColumnDef = (GridColumnDef) abstractComponent;
                        // Without an editor, a LABEL editor is built with a random id and the
                        // column's schema. It ends up with the column's previous data type, while
                        // the column itself takes the field's type.
                        if (gridColumnDef.getEditor() == null) {
                            AbstractComponent girdColumnEditor = new AbstractComponent();
                            girdColumnEditor.setId(UUID.randomUUID().toString());
                            girdColumnEditor.setSchema(gridColumnDef.getSchema());
                            girdColumnEditor.setType("LABEL");
                            girdColumnEditor.setDataType(metadataField.getDataType());
                            girdColumnEditor.setEditable(true);
                            girdColumnEditor.setShowIcon(false);
                            girdColumnEditor.setDataType(gridColumnDef.getDataType());
                            gridColumnDef.setDataType(metadataField.getDataType());
                            gridColumnDef.setEditor(girdColumnEditor);
                            gridColumnDef.setColumns(null);
                        }

                        gridColumnDef.setEditable(true);
                    }
                    if (CollectionUtils.isNotEmpty(operationDTO.getFields())) {
                        abstractComponent.setFields(operationDTO.getFields());
                    }
                    abstractComponent.setType("OPERATION_EDITOR");
                }
                // 不可编辑且存在回填字段时置灰，否则解除置灰
                if (!metadataField.isCanEdit() && !CollectionUtils.isEmpty(relationSchemas)) {
                    abstractComponent.setDisabled(true);
                    abstractComponent.setEditable(false);
                } else {
                    abstractComponent.setDisabled(false);
                    abstractComponent.setEditable(true);
                }

                // For NAME_CODE_COMPONENT the first sub-field decides editability, data type and
                // tags. The fields list names every sub-field, with those ending in _no or _No
                // moved to the front: [name, item_no] becomes [item_no, name], and several such
                // fields end up in reverse order.
                if ("NAME_CODE_COMPONENT".equals(metadataField.getFieldType())) {
                    if (!CollectionUtils.isEmpty(metadataField.getSubFields())) {
                        MetadataField field = metadataField.getSubFields().get(0);
                        if (field.isCanEdit()) {
                            abstractComponent.setDisabled(false);
                            abstractComponent.setEditable(true);
                        } else {
                            abstractComponent.setDisabled(true);
                            abstractComponent.setEditable(false);
                        }
                        abstractComponent.setDataType(field.getDataType());
                        abstractComponent.setTagDefinitions(field.getTagDefinitions());
                        List<Map<String, Object>> openFields = new ArrayList<>();
                        for (MetadataField subField : metadataField.getSubFields()) {
                            Map<String, Object> openField = new HashMap<>();
                            openField.put("schema", subField.getName());
                            openField.put("show", true);
                            // Sub-field names must be non-null here.
                            if (subField.getName().endsWith("_no") || subField.getName().endsWith("_No")) {
                                openFields.add(0, openField);
                            } else {
                                openFields.add(openField);
                            }
                        }
                        abstractComponent.setFields(openFields);
                    }
                }
            }

        }
    }


    /**
     * Reads only the first button that has actions, and within it only the first action that has
     * back fills. Each back-fill object is converted to JSON and its "key" value collected, so
     * [{key:"qty"},{value:1}] adds only "qty".
     */
    static void getRelationSchemas(OperationDTO operationDTO, List<String> relationSchemas) {
        // 获取actions
        List<OpenWindowDefineButtonDTO> buttons = operationDTO.getOpenWindowDefine().getButtons();
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        List<List<SubmitAction>> actionsList = buttons.stream().filter(action -> CollectionUtils.isNotEmpty(action.getActions())).map(OpenWindowDefineButtonDTO::getActions).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(actionsList)) {
            return;
        }
        List<SubmitAction> actions = actionsList.get(0);
        List<List<Object>> backFillList = actions.stream().filter(back -> CollectionUtils.isNotEmpty(back.getBackFills())).map(SubmitAction::getBackFills).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(backFillList)) {
            return;
        }
        List<Object> backFills = backFillList.get(0);
        if (CollectionUtils.isEmpty(backFills)) {
            return;
        }
        backFills.stream().forEach(obj -> {
            JSONObject keyObj = JSONObject.fromObject(obj);
            if (keyObj.containsKey("key")) {
                relationSchemas.add(keyObj.getString("key"));
            }
        });
    }


    /**
     * 创建组件模板，由具体的子类实现
     */
    public abstract AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext);


    /**
     * 无参的组件构造方法，默认返回null
     */
    public AbstractComponent initComponent() {
        // Returns null by default.
        return null;
    }

    /**
     * 创建单个组件模版
     */
    public abstract AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields);

    /**
     * 是否属于表单组件
     */
    public static boolean isBelongToFormComponent(BuildContext buildContext) {
        // A null, empty or whitespace-only parent type counts as a form, as does FORM.
        return StringUtils.isBlank(buildContext.getParentComponentType()) || "FORM".equals(buildContext.getParentComponentType());
    }


    /**
     * 给元数据添加图标
     */
    private void addIcon(MetadataField metadataField, TagDefinition tagDefinition, AbstractComponent abstractComponent) {
        // Collects the non-null icons of the field's tag definitions; when there are none, the
        // component's icon is left untouched.
        List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
        List<IconDefinition> icons = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tagDefinitions)) {
            for (TagDefinition tagDefinitionItem : tagDefinitions) {
                if (tagDefinitionItem.getIcon() != null) {
                    icons.add(tagDefinitionItem.getIcon());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(icons)) {
            abstractComponent.setIcon(icons);
        }
    }

    /**
     * 千分位显示
     *
     * @param abstractComponent
     * @param metadataField
     */
    private void setThousandthPercentile(AbstractComponent abstractComponent, MetadataField metadataField) {
        //对于数字型进行千分位显示
        if ("numeric".equals(metadataField.getDataType())) {
            abstractComponent.setThousandthPercentile(true);
        }
    }
}
