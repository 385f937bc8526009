/*
 * Attaches configured page operations (buttons) to the metadata fields that describe a page, and
 * adds the tags and extra fields those operations need. addMetadataOperation starts a recursive
 * walk of the field tree in addOperation. For each object field, that walk attaches matching head
 * operations, inserts a UIBOT_BUTTON_GROUP subfield when a row operation asks for one (and mirrors
 * it into the API response metadata through appendApiMetadata), marks navigation columns and adds
 * DRAWER_BUTTON columns, then recurses into the subfields. For every field it also attaches the
 * row and line operations whose applyToField names that field, and gives each row operation a tag,
 * first through getHeadTag and otherwise from its SELECT-API or editor settings. All changes are
 * made in place on the passed MetadataField objects, and createToolBarComponent only delegates to
 * the ToolBarInterpreter.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.domain.ToolBarComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.ToolBarInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.TagDefinitionService;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperationService {

    public static final String ALL = "all";    //表头按钮
    public static final String ROW = "row";         //表体按钮
    // 详细内容的 控件
    public static final String LINE = "line";
    /**
     * Interpreter service name given to the UIBOT_BUTTON_GROUP tag that addOperation builds for
     * row operations.
     */
    public static final String INSTANCE_NAME = "buttonGroupInterpreter";

    /**
     * Consulted only in the SELECT editor case, to check whether the field's existing tag already
     * uses multipleSelectInterpreter.
     */
    @Autowired
    TagMergeService tagMergeService;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Builds a TagDefinition from an operation's editor map when that map has a code entry.
     */
    @Autowired
    private TagDefinitionService tagDefinitionService;


    @Resource
    private ToolBarInterpreter toolBarInterpreter;

    /**
     * 添加页面按钮
     */
    public void addMetadataOperation(ShowMetadata showMetadata, List<OperationDTO> operations, ApiMetadata apiMetadata) {
        // With no operations the field tree is left untouched. The walk starts with an empty head
        // name, which a field's path replaces in the row pass when the path is set.
        if(CollectionUtils.isEmpty(operations)){
            return;
        }
        addOperation(showMetadata.getShowFields(), operations, "", apiMetadata);
    }

    /**
     * 创建 ToolBar 组件
     */
    public ToolBarComponent createToolBarComponent(BuildContext buildContext) {

        // Pure delegation: this service adds nothing to the component.
        return toolBarInterpreter.createToolBarComponent(buildContext);
    }

    /**
     * 将每个api被设定operations添加到属性定义上
     */
    private void addOperation(List<MetadataField> showFields,
                              List<OperationDTO> operations,
                              String headName,
                              ApiMetadata finalApiMetadata
    ) {

        // Ends the recursion when a field has no subfields, whether the list is null or empty.
        if(showFields == null ||showFields.size() ==0){
            return;
        }
        // 所有显示字段
        for(MetadataField showField : showFields){
            // Only object fields get head buttons, button group columns, navigation marks and
            // drawer columns, and only they are recursed into.
            if("object".equals(showField.getDataType())){
                // 所有按钮
                for (OperationDTO operation : operations) {

                    // Operations without an attach or with an empty target cannot be matched to a
                    // field, so they are skipped for this field.
                    if(operation.getAttach() == null){
                        continue;
                    }
                    String target = operation.getAttach().getTarget();
                    if(StringUtils.isEmpty(target)){
                        continue;
                    }
                    // Reduces a dotted target to its last segment, so "order.detail" becomes
                    // "detail" and the head check matches on the bare field name. The button
                    // group, navigation and drawer checks below still use the untouched full
                    // target.
                    if(target.contains(".")){
                        target = operation.getAttach().getTarget().split("\\.")[operation.getAttach().getTarget().split("\\.").length-1];
                    }
                    //表头widget
                    if(operation.getAttach()!=null
                            && showField.getName().equals(target)
                            && ALL.equals(operation.getAttach().getMode())
                            && (operation.getEnableToolShow()==null || (operation.getEnableToolShow()!=null && !operation.getEnableToolShow())) ){
                        // 表头按钮
                        List<OperationDTO> showFieldOperations = showField.getOperations();
                        // A head operation matches when the last target segment equals the field
                        // name, the mode is all and enableToolShow is not true. It is appended to
                        // the field's list, or to a new list when the field has none.
                        if (CollectionUtils.isEmpty(showFieldOperations)) {
                            showFieldOperations = new ArrayList<>();
                        }
                        showFieldOperations.add(operation);
                        showField.setOperations(showFieldOperations);
                    }

                    //添加表体按钮。uibot_button_group
                    if(operation.getAttach()!=null
                            && showField.getName().equals(operation.getAttach().getTarget())
                            && ROW.equals(operation.getAttach().getMode())
                            && "UIBOT_BUTTON_GROUP".equals(operation.getAttach().getApplyToField())){

                        // Builds an extra string column named UIBOT_BUTTON_GROUP under this object
                        // field, marked as a UI-bot field, with its path set to the field name and
                        // a BUSINESS tag pointing at INSTANCE_NAME. This case needs the full
                        // target to equal the field name, so dotted targets never match here.
                        MetadataField metadataField_btn = new MetadataField();
                        metadataField_btn.setName("UIBOT_BUTTON_GROUP");
                        metadataField_btn.setDataType("string");
                        metadataField_btn.setPath(showField.getName());
                        metadataField_btn.setDescription(messageUtils.getMessage("uibot.activity.metadataField.operation"));
                        metadataField_btn.setUiBot("Y");

                        TagDefinition tag = new TagDefinition();
                        tag.setCategory("BUSINESS");
                        tag.setInterpreterServiceName(INSTANCE_NAME);
                        tag.setCode("UIBOT_BUTTON_GROUP");

                        List<TagDefinition> taglist = new ArrayList();
                        taglist.add(tag);
                        metadataField_btn.setTagDefinitions(taglist);

                        // The same column object is also added to the matching field in the API
                        // response metadata, so both trees share one instance.
                        appendApiMetadata(finalApiMetadata,showField,metadataField_btn);

                        // The column is a new object each time, so contains only finds an earlier
                        // one if MetadataField's equals compares contents.
                        if(!showField.getSubFields().contains(metadataField_btn)){
                            showField.getSubFields().add(metadataField_btn);
                        }
                    }

                    /**
                     * 当表体/行 按钮支持跳转时，上浮跳转物件到表头
                     */
                    if(CollectionUtils.isNotEmpty(operation.getNavigateTarget()) && showField.getName().equals(operation.getAttach().getTarget())){
                        // Fires only when the full target equals this field's name. It marks the
                        // named subfields, or all of them for "all", as navigation columns.
                        navigateColumns(operation,showField.getSubFields());
                    }

                    // This runs once per object field and operation and checks only that field,
                    // so a matching DRAWER row operation adds its column once.
                    addDrawerOperateColumn(operation, Lists.newArrayList(showField));

                }
                //遍历子属性
                addOperation(showField.getSubFields(), operations,
                        showField.getPath()==null ? showField.getName() : showField.getPath(),finalApiMetadata);
            }
            // This loop runs for every field, object or not, and skips operations without an
            // attach.
            int headTaggedCount = 0;
            // Collects the operations of this field that already got a head tag from getHeadTag,
            // so the editor tagging below skips them.
            List<OperationDTO> operationDTOList = new ArrayList<>();
            for (OperationDTO operation : operations) {

                boolean attachExist = operation.getAttach() != null;
                if (!attachExist) {
                    continue;
                }

                // headName carries over between operations and between fields in this loop. It
                // becomes the field's path when that is set, and otherwise keeps its previous
                // value, starting from the caller's value (the parent's path or name).
                headName = showField.getPath()==null? headName : showField.getPath();
                // For an undotted target and a dotted path, the comparison uses the path's last
                // segment: path "order.detail" with target "detail" gives headName "detail", which
                // matches. A dotted target is compared to the whole path.
                if(!operation.getAttach().getTarget().contains(".")
                        && showField.getPath() !=null
                        && showField.getPath().contains(".")){
                    headName = showField.getPath().split("\\.")[showField.getPath().split("\\.").length-1];
                }
                boolean headNameEqTarget = headName.equals(operation.getAttach().getTarget());                               //表头controller
                boolean modelValue = ROW.equals(operation.getAttach().getMode()) || LINE.equals(operation.getAttach().getMode());
                boolean nameEqApplyToField = showField.getName().equals(operation.getAttach().getApplyToField());

                if (attachExist && headNameEqTarget && modelValue && nameEqApplyToField) {

                    List<OperationDTO> showFieldOperations = showField.getOperations();
                    if (CollectionUtils.isEmpty(showFieldOperations)) {
                        showFieldOperations = new ArrayList<>();
                    }
                    showFieldOperations.add(operation);
                    showField.setOperations(showFieldOperations);

                    //表体/行，不显示表头提示
                    if(LINE.equals(operation.getAttach().getMode())){
                        // Line operations stay attached to the field but get no head or editor
                        // tag.
                        continue;
                    }

                    // getHeadTag adds tags to showField as a side effect; the operations it
                    // returns are then skipped so they get no editor tag as well. Operations
                    // handled on an earlier pass stay in the list and are not tagged again.
                    operationDTOList.addAll(getHeadTag(showFieldOperations.subList(headTaggedCount, showFieldOperations.size()), showField));
                    headTaggedCount = showFieldOperations.size();
                    // Walks every operation of the field, including ones attached on earlier
                    // matches, and skips only those that received a head tag. Each remaining
                    // operation produces at most one tag.
                    for (OperationDTO showFieldOperation : showFieldOperations) {

                        if (operationDTOList.contains(showFieldOperation)) {
                            continue;
                        }

                        TagDefinition tag = null;

                        // SELECT-API operations get a selectApiInterpreter tag only when they
                        // carry an API definition.
                        if ("SELECT-API".equals(showFieldOperation.getOperate())){
                            if (showFieldOperation.getApiDefine() != null) {
                                tag = new TagDefinition();
                                tag.setCategory("BUSINESS");
                                tag.setInterpreterServiceName("selectApiInterpreter");
                                tag.setCode("SELECT-API");
                            }
                        } else if ("editor".equals(showFieldOperation.getOperate())) {
                            // An editor map with a code takes precedence over editorDefine. The
                            // code value is cast to String and used to find an existing tag with
                            // the same code.
                            if (showFieldOperation.getEditor() != null && showFieldOperation.getEditor().containsKey("code")) {
                                String type =  (String) showFieldOperation.getEditor().get("code");
                                // When the service returns null, the operation adds no tag.
                                tag = tagDefinitionService.create(showFieldOperation.getEditor());
                                if (tag != null) {
                                    if (tag.getCategory() == null) {
                                        tag.setCategory("BUSINESS");
                                    }
                                    if (tag.getExtendedInfo() == null) {
                                        tag.setExtendedInfo(new HashMap<>());
                                    }
                                    // 合并字段已有tag上的配置属性
                                    Optional<TagDefinition> optionalTagDefinition = CollectionUtils.emptyIfNull(showField.getTagDefinitions()).stream().filter(tagDefinition ->
                                        type.equals(tagDefinition.getCode())
                                    ).findFirst();
                                    // Settings from the field's existing tag with the same code
                                    // are copied onto the new tag after the new tag's own
                                    // settings, so on shared keys the existing values win.
                                    if (optionalTagDefinition.isPresent()) {
                                        TagDefinition tagDefinition = optionalTagDefinition.get();
                                        if (tagDefinition.getExtendedInfo() != null) {
                                            tag.getExtendedInfo().putAll(tagDefinition.getExtendedInfo());
                                        }
                                    }
                                }
                            } else if (showFieldOperation.getEditorDefine() != null && "SELECT".equals(showFieldOperation.getEditorDefine().getType())) {
                                // A SELECT editorDefine becomes a SELECT tag that holds the
                                // editorDefine under "editor". The interpreter switches to
                                // multipleSelectInterpreter when the field's existing tag already
                                // uses it, so a multi-select field stays multi-select.
                                String interpreterServiceName = "selectInterpreter";
                                TagDefinition existTagDefinition = tagMergeService.mergeTagAttributes(showField);
                                if (isMultipleSelectTag(existTagDefinition)) {
                                    interpreterServiceName = "multipleSelectInterpreter";
                                }
                                tag = new TagDefinition();
                                tag.setCategory("BUSINESS");
                                tag.setInterpreterServiceName(interpreterServiceName);
                                tag.setExtendedInfo(new HashMap<>());
                                tag.getExtendedInfo().put("editor", showFieldOperation.getEditorDefine());
                                tag.setCode("SELECT");
                            }
                        }

                        if (tag != null) {
                            TagDefinition tagCopy = tag;

                            // Before adding, every tag with the same interpreter name is removed
                            // (null names match each other). Re-running this step for the same
                            // operation therefore replaces its tag instead of stacking a copy.
                            if (showField.getTagDefinitions() != null) {
                                /**
                                 * 移除与目标tag使用同一解释器的已有tag；
                                 * 若目标tag不允许追加，则同时移除已有的默认tag
                                 */
                                List<TagDefinition> taglist = showField.getTagDefinitions().stream().filter(t
                                    -> Objects.equals(t.getInterpreterServiceName(),tagCopy.getInterpreterServiceName())
                                ).collect(Collectors.toList());
                                if(taglist.size()>0){
                                    showField.getTagDefinitions().removeAll(taglist);
                                }

                                // Default tags that have an interpreter are then removed too,
                                // unless the new tag is marked append. For example, the
                                // TYPE_STRING default tag from getHeadTag is dropped when a
                                // non-append editor tag is added to the same field.
                                taglist = showField.getTagDefinitions().stream().filter(t
                                        -> t.getInterpreterServiceName() != null && t.isDefaultTag()
                                ).collect(Collectors.toList());
                                if(taglist.size() > 0 && !tagCopy.isAppend()){
                                    showField.getTagDefinitions().removeAll(taglist);
                                }

                                showField.getTagDefinitions().add(tag);
                            } else {
                                List<TagDefinition> taglist = new ArrayList();
                                taglist.add(tag);
                                showField.setTagDefinitions(taglist);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh object field named DRAWER_BUTTON that carries one non-customized BUSINESS tag
     * for drawerButtonInterpreter. The caller then overwrites its description and sets its path
     * and operations.
     */
    private MetadataField buildDrawerOperationField() {
        TagDefinition tagDef = new TagDefinition();
        tagDef.setCode("DRAWER_BUTTON");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName("drawerButtonInterpreter");
        tagDef.setCustomize(Boolean.FALSE);

        MetadataField operationField = new MetadataField();
        operationField.setName("DRAWER_BUTTON");
        operationField.setDescription("DRAWER_BUTTON");
        operationField.setUiBot("Y");
        operationField.setDataType("object");
        operationField.setTagDefinitions(Lists.newArrayList(tagDef));
        return operationField;
    }

    /**
     * For row operations of type DRAWER, adds a DRAWER_BUTTON column under each given field whose
     * full name equals the target. Attach and target are read without null checks, so this relies
     * on addOperation having skipped operations that lack them.
     */
    private void addDrawerOperateColumn(OperationDTO operation, List<MetadataField> needShowFields) {
        if (CollectionUtils.isEmpty(needShowFields)) {
            return;
        }
        AttachDTO attach = operation.getAttach();
        String mode = attach.getMode();
        String target = attach.getTarget();
        if (ROW.equals(mode) && "DRAWER".equals(operation.getType())) {
            String title = operation.getTitle();
            for (MetadataField subField : needShowFields) {
                String fullName = subField.getFullName();
                // Matches on the full name, so the target must be the complete dotted path, not
                // just its last segment. A column added here has no full name.
                if (target.equals(fullName)) {
                    MetadataField operationField = buildDrawerOperationField();
                    // The column is labelled with the operation title and bound to that single
                    // operation.
                    operationField.setDescription(title);
                    operationField.setPath(target);
                    operationField.setOperations(Lists.newArrayList(operation));
                    subField.addField(operationField);
                }
            }
        }
    }

    private boolean isMultipleSelectTag(TagDefinition tagDefinition) {
        return null != tagDefinition && "multipleSelectInterpreter".equals(tagDefinition.getInterpreterServiceName());
    }

    /**
     * 获取表头tag列表
     * @param showFieldOperations
     * @return
     */
    private List<OperationDTO> getHeadTag(List<OperationDTO> showFieldOperations, MetadataField showField) {
        // Returns the operations that received a head tag. Only operations with an
        // openWindowDefine are considered, and each gets at most one tag.
        List<OperationDTO> operationDTOList = Lists.newArrayList();
        showFieldOperations.stream().forEach(showFieldOperation -> {
            TagDefinition tag = null;
            if (showFieldOperation.getOpenWindowDefine() != null) {
                // Missing isCustomize and supportBatch values both count as false. The two
                // branches below need opposite isCustomize values, so they never both apply.
                Boolean isCustomize = showFieldOperation.getIsCustomize()!= null ? showFieldOperation.getIsCustomize() : false;
                Boolean supportBatch = showFieldOperation.getOpenWindowDefine().getSupportBatch()!= null ? showFieldOperation.getOpenWindowDefine().getSupportBatch() : false;
                // A non-customized batch operation gives the field a default DATATYPE tag
                // TYPE_STRING, handled by headOperationTagInterpreter.
                if (!isCustomize && supportBatch) {
                    tag = new TagDefinition();
                    tag.setDefaultTag(true);
                    tag.setName("数据组件");
                    tag.setDescription("数据组件");
                    tag.setCategory("DATATYPE");
                    tag.setCustomize(false);
                    tag.setCode("TYPE_STRING");
                    tag.setInterpreterServiceName("headOperationTagInterpreter");
                }
                // A customized operation with a customType gets a customizeComponentInterpreter
                // tag whose component scope is head for batch operations and column otherwise. For
                // example, customType "x" with supportBatch null gives {type: "x", scope:
                // "column"}.
                if (isCustomize && StringUtils.isNotEmpty(showFieldOperation.getCustomType())) {
                    tag = new TagDefinition();
                    tag.setCode(showFieldOperation.getCustomType());
                    tag.setInterpreterServiceName("customizeComponentInterpreter");
                    Map<String, Object> extendedMap = Maps.newHashMap();
                    Map<String, Object> componentMap = Maps.newHashMap();
                    componentMap.put("type",showFieldOperation.getCustomType());
                    componentMap.put("scope",supportBatch? "head" : "column");
                    extendedMap.put("component",componentMap);
                    tag.setExtendedInfo(extendedMap);
                }


            }
            if (tag != null) {
                operationDTOList.add(showFieldOperation);
                List<TagDefinition> taglist;
                // Appends to the field's existing tag list in place when it has one; an empty or
                // missing list is replaced by a new one.
                if (CollectionUtils.isNotEmpty(showField.getTagDefinitions())) {
                    taglist = showField.getTagDefinitions();
                } else {
                    taglist = Lists.newArrayList();
                }
                taglist.add(tag);
                showField.setTagDefinitions(taglist);
            }
        });
        return operationDTOList;
    }

    /**
     * Mirrors the button group column into the API metadata. When the shown field is the first
     * response field, the column goes into that field's subfields; otherwise it goes into the
     * subfields of the first direct child with the shown field's name. Deeper fields are not
     * searched, and nothing is added when the target list is empty or missing.
     */
    private void appendApiMetadata(ApiMetadata apiMetadata, MetadataField showField, MetadataField metadataField_btn) {
        if(apiMetadata == null || apiMetadata.getResponseFields()==null || apiMetadata.getResponseFields().size() == 0){
            return;
        }

        List<MetadataField> metadataFields = apiMetadata.getResponseFields().get(0).getSubFields();
        if(CollectionUtils.isEmpty(metadataFields)){
            return;
        }
        if(showField.getName().equals(apiMetadata.getResponseFields().get(0).getName())){
            metadataFields.add(metadataField_btn);
        }else{
            List<MetadataField> btnMetadataFields = metadataFields.stream().filter(meta -> meta.getName().equals(showField.getName())).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(btnMetadataFields) || btnMetadataFields.size() == 0){
                return;
            }
            if(CollectionUtils.isEmpty(btnMetadataFields.get(0).getSubFields())){
                return;
            }
            btnMetadataFields.get(0).getSubFields().add(metadataField_btn);
        }
    }

    /**
     * 操作按钮跳转时赋予属性字段 isNavigate为true
     * 表头操作按钮和表体操作按钮可以支持，实际执行时，由于整个表格为一个组件，所以需要上浮跳转至表头
     * @param operationDTO
     * @param subFields
     */
    private void navigateColumns(OperationDTO operationDTO, List<MetadataField> subFields) {
        // An empty target list marks nothing. If the first entry is "all", every subfield is
        // marked and the other entries are ignored. Otherwise each entry marks the subfields with
        // exactly that name, so ["code","name"] marks only those two columns.
        List<String> navigateTargets = operationDTO.getNavigateTarget();
        if(CollectionUtils.isEmpty(navigateTargets)){
            return ;
        }
        if(ALL.equals(navigateTargets.get(0))){
            subFields.forEach(
                    subField ->{
                        grantNavigateAttribute(subField,operationDTO);
                    }
            );
        }else {
            navigateTargets.forEach( navigateTarget ->{
                subFields.stream()
                        .filter(subField -> navigateTarget.equals(subField.getName()))
                        .forEach(subField ->{
                            grantNavigateAttribute(subField,operationDTO);
                                }
                        );
            } );
        }
    }

    /**
     * Marks the column as navigating and replaces its operations with a new list that holds only
     * this operation, dropping any it had before.
     */
    private void grantNavigateAttribute(MetadataField subField,OperationDTO operationDTO) {
        //上浮
        subField.setIsNavigate(Boolean.TRUE);
        //可能操作跳转过程中需要点选checkbox，所以此处也需要加上操作
        List<OperationDTO> operationDTOS = new ArrayList<>();
        operationDTOS.add(operationDTO);
        subField.setOperations(operationDTOS);
    }

}
