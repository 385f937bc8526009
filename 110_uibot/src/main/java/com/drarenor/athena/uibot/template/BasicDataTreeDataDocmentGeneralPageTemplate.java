/*
 * Builds the two layouts of a tree-based data entry page: a top form for request parameters and a
 * left region holding a tree component. createTreePage drives both. BuildRequestLayout loads the
 * metadata of the tree's first query action, applies theme-map tags, defaults and ordering, and
 * hands the result to createTopPage, which turns object fields into form components.
 * BuildTreeDataComponent sets up the tree component, decides whether it is editable and fills its
 * field list from the same action's first response field, then overlays per-field show and
 * required settings from the tree config. Both paths look up MetadataService from the Spring
 * context on each call instead of using an injected field.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.activity.domain.TreeFieldConfig;
import com.drarenor.athena.uibot.builder.BaseDataDoubleDocumentPageBuilder;
import com.drarenor.athena.uibot.builder.BuilderUtils;
import com.drarenor.athena.uibot.component.TreeDataComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.FormInterpreter;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AllFieldsService;
import com.drarenor.athena.uibot.service.dealWithService.OperationService;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.tag.interpreter.GroupTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.OrderTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.UnEditableTagUtils;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.tag.service.SignTagService;
import com.drarenor.athena.uibot.tag.service.TagDefinitionService;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service so it can be chosen by the key returned from supportKey.
 */
@Service
public class BasicDataTreeDataDocmentGeneralPageTemplate extends AbstractBasicDataGeneralPageTemplate {

    @Autowired
    private TagDefinitionService tagDefService;
    @Autowired
    private SignTagService signTagService;
    @Autowired
    private OrderTagInterpreter orderTagInterpreter;
    @Autowired
    private OperationService operationService;
    @Autowired
    private TagMergeService tagMergeService;
    @Autowired
    private GroupTagInterpreter groupTagInterpreter;
    @Autowired
    private FormInterpreter formInterpreter;
    @Autowired
    private TreeDataComponentImpl treeDataInterpreter;
    @Autowired
    BaseDataDoubleDocumentPageBuilder baseDataDoubleDocumentPageBuilder;
    @Autowired
    public AllFieldsService allFieldsService;

    @Override
    public String supportKey() {
        // The key is lowercased before it is returned, so matching sees
        // "webplatform-data_entry-treedata-double-document-performer".
        return StringUtils.lowerCase("webplatform-DATA_ENTRY-TREEDATA-DOUBLE-DOCUMENT-performer");
    }

    /**
     * Always returns two layouts in this order: the top request form, then the left tree region.
     * The top layout is added even when it is hidden.
     */
    @Override
    public List<DynamicLayout> createTreePage(ExecuteContext executeContext, PageDefine mainAction) {
        List<DynamicLayout> dynamicLayouts = new ArrayList<>();
        // 携带参数表单
        DynamicLayout resquestLayout = new DynamicLayout();
        resquestLayout.setPosition("top");
        resquestLayout.setEnableShow(true);
        DynamicForm dynamicForm = new DynamicForm();
        resquestLayout.setDynamicForm(dynamicForm);
        // Fills dynamicForm in place. If there is no tree config, no data source set or a blank
        // first action id, it returns without setting a layout, and the emptiness check below then
        // hides the top region.
        BuildRequestLayout(executeContext, mainAction, dynamicForm);
        if (dynamicForm != null && CollectionUtils.isEmpty(dynamicForm.getLayout())){
            resquestLayout.setEnableShow(false);
        }

        // A notRequest flag of true hides the top region even when it has fields. A null flag is
        // treated like false.
        if (mainAction.getTreeConfigDTO() != null && mainAction.getTreeConfigDTO().getNotRequest() != null
                && mainAction.getTreeConfigDTO().getNotRequest()){
            resquestLayout.setEnableShow(false);
        }
        dynamicLayouts.add(resquestLayout);

        DynamicLayout treeConfigLayout = new DynamicLayout();
        treeConfigLayout.setEnableShow(true);
        treeConfigLayout.setPosition("left");
        // The left region takes its title from the first data source. With no data sources it
        // keeps no title.
        if (mainAction.getTreeConfigDTO() != null
                && mainAction.getTreeConfigDTO().getMainDataSourceSetDTO() != null
                && CollectionUtils.isNotEmpty(mainAction.getTreeConfigDTO().getMainDataSourceSetDTO().getDataSourceList())
                && mainAction.getTreeConfigDTO().getMainDataSourceSetDTO().getDataSourceList().size() > 0){
            treeConfigLayout.setTitle(mainAction.getTreeConfigDTO().getMainDataSourceSetDTO().getDataSourceList().get(0).getTitle());
        }
        DynamicForm treeDynamicForm = new DynamicForm();
        treeConfigLayout.setDynamicForm(treeDynamicForm);
        BuildTreeDataComponent(executeContext, mainAction, treeDynamicForm);
        dynamicLayouts.add(treeConfigLayout);
        // Variables are built only for the tree form, after the tree component has been placed in
        // its layout.
        BuilderUtils.BuildVariables(treeDynamicForm);
        return dynamicLayouts;
    }

    /**
     * Loads the action's metadata in the request locale and flattens it. Only the first response
     * field is passed to showAllFields, so any later response fields add nothing. With no response
     * fields, allFields is left as it was.
     */
    private void setAllFields(BuildContext buildContext, List<AllFields> allFields, String actionId) {
        MetadataService metadataService = SpringUtil.getBean(MetadataService.class);
        ApiMetadata apiMetadata = metadataService.getMetadata(buildContext.getExecuteContext().getLocale(), actionId);
        ApiMetadataUtil.flatMetaData(apiMetadata);
        if (CollectionUtils.isNotEmpty(apiMetadata.getResponseFields()) && apiMetadata.getResponseFields().size() > 0) {
            MetadataField treeResponse = apiMetadata.getResponseFields().get(0);
            allFields.addAll(allFieldsService.showAllFields(buildContext, treeResponse, apiMetadata, null, null, null));
        }
    }

    private void BuildTreeDataComponent(ExecuteContext executeContext, PageDefine mainQueryDTO, DynamicForm dynamicForm) {
        // The tree component is created with no metadata or context, then configured from the
        // page's tree config.
        TreeDataComponent treeComponent = (TreeDataComponent) treeDataInterpreter.initComponent(null, null, null);
        treeComponent.setTreeConfigDTO(mainQueryDTO.getTreeConfigDTO());
        // Editability comes from checkEdit, so a config that declares any save, update, move or
        // delete action makes the tree editable.
        treeComponent.setEditable(checkEdit(mainQueryDTO.getTreeConfigDTO()));
        if (mainQueryDTO.getTreeConfigDTO() != null){
            // notRequest is set only when a tree config exists. A null flag becomes false.
            treeComponent.setNotRequest(mainQueryDTO.getTreeConfigDTO().getNotRequest() != null ? mainQueryDTO.getTreeConfigDTO().getNotRequest() : false);
        }
        List<AbstractComponent> leftLayout = new ArrayList<>();
        // 左侧树
        leftLayout.add(treeComponent);
        List<AllFields> allFields = new ArrayList<>();
        treeComponent.setAllFields(allFields);
        if(mainQueryDTO != null
                && mainQueryDTO.getTreeConfigDTO() != null
                && mainQueryDTO.getTreeConfigDTO().getMainDataSourceSetDTO() != null){
            //拿第一个查询接口
            String actionId = mainQueryDTO.getTreeConfigDTO().getMainDataSourceSetDTO().getFirstActionId();
            // The build context carries the page definition and execute context but no query
            // result set.
            BuildContext buildContext = createBuildContext(mainQueryDTO, null, executeContext);
            setAllFields(buildContext,allFields,actionId);
            // Runs after the fields are loaded so that per-field config can override their show
            // and required flags.
            dealFieldConfig(allFields, mainQueryDTO.getTreeConfigDTO());
        }
        dynamicForm.setLayout(leftLayout);
    }


    /**
     * An explicit editable true wins. Otherwise a null config gives false, and a config gives true
     * if any of the four action references is set. Example: editable false with only deleteAction
     * set returns true.
     */
    private boolean checkEdit(TreeConfigDTO treeConfigDTO){
        if (treeConfigDTO != null && treeConfigDTO.getEditable() != null && treeConfigDTO.getEditable()){
            return true;
        }
        if (treeConfigDTO == null){
            return false;
        }
        return treeConfigDTO.getSaveAction() != null || treeConfigDTO.getUpdateAction() != null
                || treeConfigDTO.getMoveAction() != null || treeConfigDTO.getDeleteAction() != null;
    }

    private void BuildRequestLayout(ExecuteContext executeContext, PageDefine mainQueryDTO, DynamicForm dynamicForm) {
        if (mainQueryDTO.getTreeConfigDTO() == null){
            return;
        }
        if (mainQueryDTO.getTreeConfigDTO().getMainDataSourceSetDTO() == null){
            return;
        }
        // The first action of the main data source set also supplies the tree's fields in
        // BuildTreeDataComponent, so the top form and the tree read the same action's metadata.
        String actionId = mainQueryDTO.getTreeConfigDTO().getMainDataSourceSetDTO().getFirstActionId();
        if (StringUtils.isBlank(actionId)){
            return;
        }
        MetadataService metadataService = SpringUtil.getBean(MetadataService.class);
        ApiMetadata apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
        ApiMetadataUtil.flatMetaData(apiMetadata);
        // tagService and themeMapService are inherited from the superclass. Tag definitions are
        // processed only when tagging data was found, but sinTagToMetadata is called even with
        // null.
        TaggingData taggingData = tagService.getThemeMapTag(mainQueryDTO.getQueryTagSuffix(), executeContext.getRelationTag(),  actionId, "TAG", executeContext);
        if (taggingData != null) {
            tagDefService.processTagDefinitions(taggingData, executeContext);
        }
        signTagService.sinTagToMetadata(taggingData, apiMetadata);
        //携带参数视为出入字段，有操作可以设置为可编辑
        tagFieldCanEdit(apiMetadata.getRequestFields());
        // The steps run in order: filter to tagged fields, give untagged leaves default tags,
        // apply un-editable and order tags, attach operations, then build the components. Default
        // tags are added after filtering, so they never decide which fields are shown.
        ShowMetadata showMetadata = getRequestShowFields(apiMetadata);
        addDefaultTag(showMetadata.getShowFields());
        UnEditableTagUtils.analysisTag(showMetadata.getShowFields());
        orderTagInterpreter.analysisTag(showMetadata);
        operationService.addMetadataOperation(showMetadata, mainQueryDTO.getOperations(), apiMetadata);
        createTopPage(executeContext, showMetadata, mainQueryDTO, dynamicForm, apiMetadata);
    }

    /**
     * Recurses into the sub-fields of every field whose data type is "object". Other fields'
     * sub-fields are not visited.
     */
    private void tagFieldCanEdit(List<MetadataField> requestFields) {
        for (MetadataField metadataField : requestFields) {
            metadataField.setCanEdit(true);
            if ("object".equals(metadataField.getDataType())) {
                tagFieldCanEdit(metadataField.getSubFields());
            }
        }
    }

    /**
     * 添加默认的标签
     *
     * @param showFields 展示字段
     */
    protected void addDefaultTag(List<MetadataField> showFields) {
        // A non-object field with no tag definitions gets the default tags for its data type.
        // Recursion into sub-fields happens for every field, and a null or empty list ends it.
        if (CollectionUtils.isNotEmpty(showFields)) {
            for (MetadataField showField : showFields) {
                if (CollectionUtils.isEmpty(showField.getTagDefinitions()) && !"object".equals(showField.getDataType())) {
                    showField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(showField));
                }
                addDefaultTag(showField.getSubFields());
            }
        }
    }

    /**
     * 获取可以展示的字段
     *
     * @param masterMetadata 请求入参元数据
     */
    private ShowMetadata getRequestShowFields(ApiMetadata masterMetadata) {
        ShowMetadata showMetadata = new ShowMetadata();
        if (masterMetadata == null) return showMetadata;
        showMetadata.setActionId(masterMetadata.getActionId());
        showMetadata.setServiceName(masterMetadata.getServiceName());
        List<MetadataField> requestFields = masterMetadata.getRequestFields();
        showMetadata.setShowFields(new ArrayList<>());
        List<MetadataField> tagMetadata = showFields(requestFields);
        if (CollectionUtils.isNotEmpty(tagMetadata)) {
            showMetadata.getShowFields().addAll(tagMetadata);
        } else {
            showMetadata.getShowFields().addAll(requestFields);
        }
        return showMetadata;
    }

    /**
     * Keeps tagged leaf fields as they are and drops untagged ones. An object field is kept, as a
     * copy, when it carries tags itself or has any tagged descendant, and the copy holds only
     * those descendants. Example: object o with sub-fields x (tagged) and y (untagged) becomes a
     * copy of o whose sub-fields are [x].
     */
    private List<MetadataField> showFields(List<MetadataField> metadataFields) {
        List<MetadataField> showFields = new ArrayList<>();
        for (MetadataField metadataField : metadataFields) {
            if ("object".equals(metadataField.getDataType())) {
                List<MetadataField> sonTagFields = showFields(metadataField.getSubFields());
                if (CollectionUtils.isNotEmpty(sonTagFields) || CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
                    MetadataField newMetadataField = createMetadataField(metadataField, sonTagFields);
                    showFields.add(newMetadataField);
                }
            }
            if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions()) && !"object".equals(metadataField.getDataType())) {
                showFields.add(metadataField);
            }
        }
        return showFields;
    }
    /**
     * Copies only the listed properties and replaces the sub-fields with the filtered list. The
     * same tag-definition list is set on the copy. Properties not set here, such as objectData or
     * exportTableFields, stay unset on the copy.
     */
    private MetadataField createMetadataField(MetadataField metadataField, List<MetadataField> sonTagFields) {
        MetadataField newMetadataField = new MetadataField();
        newMetadataField.setDataType(metadataField.getDataType());
        newMetadataField.setDataKey(metadataField.getDataKey());
        newMetadataField.setRemark(metadataField.getRemark());
        newMetadataField.setDescription(metadataField.getDescription());
        newMetadataField.setRequired(metadataField.isRequired());
        newMetadataField.setName(metadataField.getName());
        newMetadataField.setArray(metadataField.isArray());
        newMetadataField.setCanEdit(metadataField.isCanEdit());
        newMetadataField.setTagDefinitions(metadataField.getTagDefinitions());
        newMetadataField.setFieldType(metadataField.getFieldType());
        newMetadataField.setSubFields(sonTagFields);
        return newMetadataField;
    }


    private void createTopPage(ExecuteContext executeContext,
                               ShowMetadata showMetadata,
                               PageDefine pageDefine,
                               DynamicForm dynamicForm,
                               ApiMetadata apiMetadata) {
        // 主页面使用themeMap的参数
        if (executeContext.getRelationTag() != null
                && executeContext.getRelationTag().getIdentity() != null
                && executeContext.getRelationTag().getIdentity().equals("performer")
                && executeContext.isNotShared()) {
            dynamicForm.setRules(this.themeMapService.getRules(executeContext.getRelationTag().getActivityId(), executeContext.getLocale()));
            // Tag-derived rules are merged into the rule list with an empty path prefix, using the
            // filtered show fields.
            tagMergeService.addTagRules("", showMetadata.getShowFields(), dynamicForm.getRules());
            // Runs after the merge, so EDIT-scoped rules that come from tags are also removed when
            // the page has no submit actions.
            cleanRule(dynamicForm, pageDefine);
        }
        BuildContext buildContext = createBuildContext(pageDefine, null, executeContext);
        List<AbstractComponent> topLayout = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
            for (MetadataField showField : showMetadata.getShowFields()) {
                // Only top-level object fields become components. A top-level non-object field is
                // not rendered in this form.
                if ("object".equals(showField.getDataType())) {
                    AbstractComponent layout = createTopPage(buildContext, showField, showField.getSubFields(), dynamicForm, apiMetadata);
                    // A component that is also a Collection is flattened into the layout. A form
                    // component has its operations cleared before it is added.
                    if (layout instanceof Collection) {
                        topLayout.addAll((Collection) layout);
                    } else if (layout instanceof FormComponent) {
                        FormComponent layoutForm = (FormComponent) layout;
                        layoutForm.setOperations(null);
                        topLayout.add(layoutForm);
                    } else {
                        topLayout.add(layout);
                    }
                }
            }
        }
        // Replaces any earlier layout. The list may be empty, and createTreePage then hides the
        // top region.
        dynamicForm.setLayout(topLayout);
    }

    /**
     * When the head field itself renders as a whole, it is the only body field. Otherwise each
     * sub-field is used directly if it renders on its own. An object sub-field is wrapped in a new
     * object field whose objectData is the component built recursively from it, and any other
     * sub-field is added as is. The body fields are grouped by group tags and passed to the form
     * interpreter with the head field.
     */
    private AbstractComponent createTopPage(BuildContext buildContext,
                                            MetadataField headMetadataField,
                                            List<MetadataField> subFields,
                                            DynamicForm page,
                                            ApiMetadata apiMetadata) {
        List<MetadataField> bodyShowFields = new ArrayList<>();
        //如果字段本身就是tagDefinition,就直接当成表单处理
        if (TagUtil.renderObjectMetadataField(headMetadataField)) {
            bodyShowFields.add(headMetadataField);
        } else if (CollectionUtils.isNotEmpty(subFields)) {
            for (MetadataField showField : subFields) {
                //如果是tagDefinition,就直接当成表单使用
                if (TagUtil.renderObjectMetadataField(showField)) {
                    bodyShowFields.add(showField);
                } else if (showField.getDataType().equals("object")) {//如果是object，需要递归
                    MetadataField newMetadataField = new MetadataField();
                    newMetadataField.setDataType("object");
                    newMetadataField.setDescription(showField.getDescription());
                    newMetadataField.setName(showField.getName());
                    newMetadataField.setTagDefinitions(showField.getTagDefinitions());
                    newMetadataField.setObjectData(createTopPage(buildContext, showField, showField.getSubFields(), page, apiMetadata));
                    newMetadataField.setExportTableFields(showField.getExportTableFields());
                    bodyShowFields.add(newMetadataField);
                } else {
                    //如果是普通的类型,直接就加上去
                    bodyShowFields.add(showField);
                }
            }
        }
        List<GroupMetadataField> groupMetadataFields = groupTagInterpreter.analysisTagGroup(bodyShowFields, buildContext);
        AbstractComponent component = formInterpreter.createComponent(headMetadataField, groupMetadataFields, buildContext, apiMetadata);
        return component;
    }

    /**
     * Null rules are skipped. A missing or null scope counts as "" and is kept. EDIT rules are
     * dropped only when the page has no submit actions. Example: [{scope: EDIT}, {scope: VIEW}]
     * with no submit actions becomes [{scope: VIEW}]. A null or empty rule list is left untouched.
     */
    private void cleanRule(DynamicForm page, PageDefine pageDefine) {
        List<Map<String, Object>> newRules = new ArrayList<>();
        List<Map<String, Object>> rules = page.getRules();
        if (CollectionUtils.isNotEmpty(rules)) {
            for (Map<String, Object> rule : rules) {
                if (rule == null) {
                    continue;
                }
                String scope = rule.containsKey("scope")
                        && rule.get("scope") != null ? rule.get("scope").toString() : "";
                if ("EDIT".equals(scope)
                        && CollectionUtils.isEmpty(pageDefine.getSubmitActions())) {
                    continue;
                }
                newRules.add(rule);

            }
            page.setRules(newRules);
        }
    }

    private BuildContext createBuildContext(PageDefine pageDefine, QueryResultSet queryResultSet, ExecuteContext executeContext) {
        BuildContext buildContext = new BuildContext();
        buildContext.setPageDefine(pageDefine);
        buildContext.setQueryResultSet(queryResultSet);
        buildContext.setExecuteContext(executeContext);
        return buildContext;
    }

    /**
     * Configs are indexed by name. Collectors.toMap throws IllegalStateException if two configs
     * share a name. Fields with no matching config keep their current flags. Matched fields take
     * the config's isShow and isRequired as they are, null included.
     */
    private void dealFieldConfig(List<AllFields> allFields, TreeConfigDTO treeConfigDTO) {
        List<TreeFieldConfig> fieldConfigs = treeConfigDTO.getFieldConfig();
        if (CollectionUtils.isEmpty(fieldConfigs)) {
            return;
        }
        Map<String, TreeFieldConfig> treeFieldConfigMap = fieldConfigs.stream().collect(Collectors.toMap(TreeFieldConfig::getName, Function.identity()));
        for (AllFields allField : allFields) {
            TreeFieldConfig treeFieldConfig = treeFieldConfigMap.get(allField.getName());
            if (treeFieldConfig == null) {
                continue;
            }
            allField.setIsShow(treeFieldConfig.getIsShow());
            allField.setIsRequired(treeFieldConfig.getIsRequired());
        }
    }

}
