/*
 * Turns the API metadata behind a page's first submit action into a condition-entry form.
 * BuildLayout calls createDynamicForm, which loads that metadata, fills schemas for attach
 * actions, grafts extra EOC sub-fields in, applies tags and editability, picks the fields to show
 * and hands them to createConditionPage. That method loads theme-map rules for a performer, builds
 * one component per show field through the group and form interpreters, and fills default page
 * data whose UIBOT__schema entry names the variable to submit. BuildLayout then moves header names
 * into placeholders, clears titles, defaults form directions to COLUMN and copies extended fields
 * into page data. No query data is fetched, and the DynamicForm, PageDefine and metadata objects
 * are all modified in place.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.builder.BuilderUtils;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.ContainExplicitFormComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.FormInterpreter;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.OperationService;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.GroupTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.OrderTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.UnEditableTagUtils;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.tag.service.SignTagService;
import com.drarenor.athena.uibot.tag.service.TagDefinitionService;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.tag.service.TagService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.PropertyPlaceholderUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 生成查询页面schema
 */
@Component("conditionPageTemplate")
public class ConditionPageTemplate extends GeneralPageTemplate {

    private static final Logger log = LoggerFactory.getLogger(ConditionPageTemplate.class);

    /**
     * Value reported by supportKey for this template.
     */
    private static final String SUPPORT_KEY = "webplatform-statement-general-page-template";

    /**
     * Prefix of the extended-field keys that carry a resource id. Localized variants append "_"
     * plus the locale, and whichever variant is chosen is published in page data under this bare
     * key.
     */
    private static final String RESID = "STATEMENT__resid";

    /**
     * Names the form's data variable. It is written into attach-action extend parameters and into
     * page data, where parseConstantSubmitActionParams reads it back to find the default row.
     */
    private static final String  SCHEMA_KEY = "UIBOT__schema";

    /**
     * The resolver has no fields, so one shared instance serves every call of parseValueConfig.
     */
    private static final DateTimePlaceHolderResolver dateTimePlaceHolderResolver = new DateTimePlaceHolderResolver();

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private TagService tagService;

    @Autowired
    private TagDefinitionService tagDefService;

    @Autowired
    private SignTagService signTagService;

    @Autowired
    private OrderTagInterpreter orderTagInterpreter;

    @Autowired
    private OperationService operationService;

    @Autowired
    private GroupTagInterpreter groupTagInterpreter;

    @Autowired
    private TagMergeService tagMergeService;

    @Autowired
    private FormInterpreter formInterpreter;

    /**
     * Configuration handed to JSONObject.fromObject when reading localized descriptions of EOC
     * field objects.
     */
    @Autowired
    private JsonConfig jsonConfig;

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {
        // A condition page shows an input form, so no data source is queried and later steps
        // receive a null result set.
        return null;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, List pageDefines, DynamicForm dynamicForm) {
        // Must run first, because it sets the layout and page data that the next steps read and
        // rewrite. When the page has no submit action id it returns early and leaves them
        // untouched.
        createDynamicForm(executeContext, pageDefine, dynamicForm);
        // This pass and the direction pass cast every top-level layout entry to FormComponent, so
        // the layout must hold only forms at this level.
        regularFormColumns(dynamicForm.getLayout());
        setLayoutDisplayDirection(dynamicForm.getLayout());
        Map<String, Object> pageData = dynamicForm.getPageData();
        // Extended fields go in after createDynamicForm built the defaults, so an extended field
        // with the same key replaces a generated default.
        putExtendedFieldToPageData(pageData, pageDefine.getExtendedFields());
        // Written last, so it wins over an extended field of the same name.
        pageData.put("UIBOT__activityName", pageDefine.getSubTitle());
    }

    private void setLayoutDisplayDirection(List<AbstractComponent> layoutList) {
        // A null or empty layout leaves nothing to adjust.
        if (CollectionUtils.isEmpty(layoutList)) {
            return;
        }
        for (Object layout : layoutList) {
            FormComponent formComponent = (FormComponent) layout;
            setFormDisplayDirection(formComponent);
        }
    }

    private void setFormDisplayDirection(FormComponent formComponent) {
        // Gives every form in the tree, including forms nested in groups, a COLUMN direction
        // unless one is already set. Explicit directions are kept, and non-form group members are
        // not visited.
        if (null == formComponent) {
            return;
        }
        if (StringUtils.isBlank(formComponent.getDirection())) {
            formComponent.setDirection("COLUMN");
        }
        if (CollectionUtils.isNotEmpty(formComponent.getGroup())) {
            for (AbstractComponent subComponent : formComponent.getGroup()) {
                if (subComponent instanceof FormComponent) {
                    setFormDisplayDirection((FormComponent) subComponent);
                }
            }
        }
    }

    /**
     * 将扩展字段放入页面数据
     *
     * 根据当前语言，将最佳匹配的STATEMENT__resid 放入页面数据
     * @param pageData
     * @param extendedFields
     */
    private void putExtendedFieldToPageData(Map<String, Object> pageData, Map<String, Object> extendedFields) {
        // Nothing is copied when there are no extended fields, so page data then gets no resource
        // id at all.
        if (MapUtils.isEmpty(extendedFields)) {
            return;
        }
        // 语言最佳匹配
        String locale = LocaleContextHolder.getLocale().toString();
        // Example: for locale zh_CN the preferred key is STATEMENT__resid_zh_CN. If no key equals
        // it ignoring case, finalResid stays the bare STATEMENT__resid and that key is used
        // instead.
        String targetResid = RESID + "_" + locale;
        String finalResid = RESID;
        Set<Map.Entry<String, Object>> entries = extendedFields.entrySet();
        // 将最佳匹配的key，放入finalResid
        for (Map.Entry<String, Object> entry : entries) {
            // 直接匹配
            if (StringUtils.equalsIgnoreCase(entry.getKey(), targetResid)) {
                finalResid = entry.getKey();
                break;
            }
        }
        entries = extendedFields.entrySet();
        // Second pass. Resource-id keys are matched with a case-sensitive prefix test, and only
        // the chosen one is copied, renamed to the bare key. Every other extended field is copied
        // under its own name. With keys STATEMENT__resid, STATEMENT__resid_zh_CN and title under
        // zh_CN, page data gets STATEMENT__resid set to the zh_CN value, plus title.
        for (Map.Entry<String, Object> entry : entries) {
            // 匹配到RESID的，直接从最佳匹配的key中取值
            if (StringUtils.startsWith(entry.getKey(), RESID)) {
                if (StringUtils.equalsIgnoreCase(entry.getKey(), finalResid)) {
                    pageData.put(RESID, entry.getValue());
                }
            } else {
                pageData.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 二级表单设置placeholder，去除headerName及title
     *
     * @param layoutList
     */
    private void regularFormColumns(List layoutList) {
        // Same cast rule as the direction pass: each top-level entry must be a FormComponent.
        if (CollectionUtils.isEmpty(layoutList)) {
            return;
        }
        for (Object layout : layoutList) {
            FormComponent formComponent = (FormComponent) layout;
            setFormComponentPlaceholder(formComponent);
        }
    }
    /**
     * Walks a form's group. Titles are cleared at every level, and header names of common, select
     * and explicit-form components become placeholders. Operation-editor table columns only lose
     * their header name. The group list is iterated directly, so each visited form needs a
     * non-null group.
     */
    private void setFormComponentPlaceholder(FormComponent formComponent) {
        formComponent.setTitle(null);
        for (Object column : formComponent.getGroup()) {
            if (column instanceof FormComponent) {
                setFormComponentPlaceholder((FormComponent) column);
                ((FormComponent) column).setTitle(null);
            } else if (column instanceof CommonComponent) {
                CommonComponent commonComponent = (CommonComponent) column;
                setPlaceholderIfNecessary(commonComponent);
            } else if (column instanceof SelectComponent) {
                SelectComponent commonComponent = (SelectComponent) column;
                setPlaceholderIfNecessary(commonComponent);
            } else if (column instanceof ContainExplicitFormComponent) {
                // Its CommonComponent columns get the placeholder treatment first, then the
                // container itself does. Other column types inside it are left as they are.
                ContainExplicitFormComponent containExplicitFormComponent = (ContainExplicitFormComponent) column;
                if (containExplicitFormComponent.getColumns() != null) {
                    for (Object col : containExplicitFormComponent.getColumns()) {
                        if (col instanceof CommonComponent) {
                            CommonComponent commonComponent = (CommonComponent) col;
                            setPlaceholderIfNecessary(commonComponent);
                        }
                    }
                }
                setPlaceholderIfNecessary(containExplicitFormComponent);
            } else if (column instanceof GridColumnDef && StringUtils.equals(((GridColumnDef) column).getType(), "OPERATION_EDITOR")) {
                // Only GridColumnDef columns of type OPERATION_EDITOR are touched; other grid
                // columns keep their header names.
                GridColumnDef gridColumnDef = (GridColumnDef) column;
                //table操作列无headerName设置placeholder的需求
                gridColumnDef.setHeaderName(null);
            }
        }
    }

    /**
     * A non-blank placeholder is kept, while header name and title are always cleared. Example:
     * header name Order No with a blank placeholder ends with placeholder Order No and no header
     * name. With placeholder Enter order, that placeholder stays and the header name is still
     * removed.
     */
    private void setPlaceholderIfNecessary(AbstractComponent abstractComponent) {
        if (StringUtils.isBlank(abstractComponent.getPlaceholder())) {
            abstractComponent.setPlaceholder(abstractComponent.getHeaderName());
        }
        abstractComponent.setHeaderName(null);
        abstractComponent.setTitle(null);
    }

    /**
     * Returns the id of the first submit action, or an empty string when the list is null or
     * empty. A null id on that action comes back as null, which the caller's blank check also
     * treats as absent.
     */
    protected String getActionId(PageDefine mainQueryDTO) {
        return Optional.ofNullable(mainQueryDTO.getSubmitActions())
                .map(submitActions -> {
                    if (CollectionUtils.isNotEmpty(submitActions)) {
                        return submitActions.get(0).getActionId();
                    }
                    return "";
                })
                .orElse("");
    }

    protected void createDynamicForm(ExecuteContext executeContext, PageDefine mainQueryDTO, DynamicForm dynamicForm) {
        // Later steps depend on this check, including handleAttachActions reading
        // submitActions.get(0). A non-blank id means at least one submit action exists.
        String actionId = getActionId(mainQueryDTO);
        if(StringUtils.isBlank(actionId)){
            return;
        }

        // Loaded for the execution context's locale, then modified in place by every following
        // step.
        ApiMetadata apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), actionId);
        handleAttachActions(mainQueryDTO, executeContext);
        // Must precede flattening so that the added EOC sub-fields are flattened and tagged
        // together with the declared ones.
        appendEocMetadataField(executeContext, mainQueryDTO, apiMetadata);
        // 扁平化处理 添加metadata tag支持字段合并
        ApiMetadataUtil.flatMetaData(apiMetadata);
        // Tags come from the theme map for this action and the page's query-tag suffix. Signing
        // them onto the metadata gives fields the tag definitions that showFields later filters
        // on.
        TaggingData taggingData = getMetadataTags(mainQueryDTO, executeContext, actionId);
        signTagService.sinTagToMetadata(taggingData, apiMetadata);
        //子表中字段可编辑
        this.tagFieldCanEdit(apiMetadata.getRequestFields());
        // Runs after every request field was marked editable, so the copies made by
        // createMetadataField carry canEdit true. UnEditableTagUtils and the order-tag interpreter
        // then see only the chosen show fields, not the full request list.
        ShowMetadata showMetadata = getRequestShowFields(apiMetadata);
        UnEditableTagUtils.analysisTag(showMetadata.getShowFields());
        orderTagInterpreter.analysisTag(showMetadata);
        // Operations of the page definition are merged into the show metadata before any component
        // is built from it.
        operationService.addMetadataOperation(showMetadata, mainQueryDTO.getOperations(), apiMetadata);
        createConditionPage(executeContext, showMetadata, mainQueryDTO, dynamicForm, apiMetadata);
    }

    /**
     * Fills UIBOT__schema for each attach action of the first submit action. Actions without an id
     * are skipped, and a schema already present in the extend parameters is left as it is.
     */
    private void handleAttachActions(PageDefine mainQueryDTO, ExecuteContext executeContext) {
        List<SubmitAction> attachActions = mainQueryDTO.getSubmitActions().get(0).getAttachActions();
        if (CollectionUtils.isEmpty(attachActions)) {
            return;
        }
        for (SubmitAction attachAction : attachActions) {
            if (StringUtils.isBlank(attachAction.getActionId())) {
                continue;
            }
            // Extend parameters are initialised from an empty map when absent, because the lookup
            // below reads them directly.
            if (null == attachAction.getExtendParas()) {
                attachAction.executeExtendParas(new HashMap<>(), executeContext);
            }

            // 已设置UIBOT__schema，则不再使用默认规则解析
            if (attachAction.getExtendParas().containsKey(SCHEMA_KEY)) {
                continue;
            }

            // Each attach action has its own metadata. The schema defaults to the name of its
            // first request field, so that metadata needs at least one request field.
            ApiMetadata apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), attachAction.getActionId());
            //UIBOT__schema设置为metadata第一个请求字段的名称
            String schema = apiMetadata.getRequestFields().get(0).getName();
            attachAction.getExtendParas().put(SCHEMA_KEY, schema);
        }
    }

    /**
     * 如果eoc中存在对象的子工单，通过直接修改metadata的方式将其字段添加到主表单中
     *
     * @param executeContext
     * @param mainQueryDTO
     * @param apiMetadata
     */
    private void appendEocMetadataField(ExecuteContext executeContext, PageDefine mainQueryDTO, ApiMetadata apiMetadata) {
        // UIBOT__appendEocFields maps an object field name to a list of field definitions. For
        // example, order mapped to two field objects has both converted and appended to the
        // subFields of the top-level object request field named order. Nested request fields are
        // not searched, and blank names or empty lists are ignored.
        Optional<Map<String, List<Object>>> optional = Optional.ofNullable(mainQueryDTO.getExtendedFields())
                .map(extendedFields -> (Map<String, List<Object>>) extendedFields.get("UIBOT__appendEocFields"));
        if (!optional.isPresent()) {
            return;
        }
        Map<String, List<Object>> appendEocFields = optional.get();
        if (MapUtils.isEmpty(appendEocFields)) {
            return;
        }
        Set<Map.Entry<String, List<Object>>> entrySet = appendEocFields.entrySet();
        for (Map.Entry<String, List<Object>> entry : entrySet) {
            if (StringUtils.isBlank(entry.getKey()) || CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            //添加EOC子工单字段
            for (MetadataField requestField : apiMetadata.getRequestFields()) {
                // Every top-level object field with that name receives its own conversion of the
                // list.
                if ("object".equals(requestField.getDataType()) && requestField.getName().equals(entry.getKey())) {
                    List<MetadataField> eocFields = this.createEocMetadataFields(entry.getValue());
                    requestField.getSubFields().addAll(eocFields);
                }
            }
        }
    }

    /**
     * Copies each source object's matching properties onto a fresh MetadataField, replaces its
     * description with the current locale's one when present, and makes it editable. An object
     * whose copy fails is logged and dropped, so the result can be shorter than the input.
     */
    private List<MetadataField> createEocMetadataFields(List<Object> fieldObjects) {
        List<MetadataField> eocFields = new ArrayList<>(fieldObjects.size());
        for (Object fieldObject : fieldObjects) {
            MetadataField metadataField = new MetadataField();
            try {
                BeanUtils.copyProperties(metadataField, fieldObject);
                //配置了当前语言的说明则覆盖description
                String description = parseDescriptionByLang(fieldObject);
                if (StringUtils.isNotBlank(description)) {
                    metadataField.setDescription(description);
                }
                metadataField.setCanEdit(true);
            } catch (Exception ex) {
                log.error("[ConditionPageTemplate] create eoc field throw exception: ", ex);
                continue;
            }
            eocFields.add(metadataField);
        }
        return eocFields;
    }

    /**
     * 按当前语言从language.description中取说明
     * @param fieldObj
     * @return
     */
    private String parseDescriptionByLang(Object fieldObj) {
        // Expects the field to serialize to a shape like
        // {"language":{"description":{"zh_CN":"Order number"}}}, which under locale zh_CN returns
        // Order number. The locale key must match Locale.toString exactly. Any missing level
        // yields null, so the copied description stays.
        if (null == fieldObj) {
            return null;
        }
        String locale = LocaleContextHolder.getLocale().toString();
        JSONObject fieldJsonObj = JSONObject.fromObject(fieldObj, jsonConfig);
        if (null == fieldJsonObj || !fieldJsonObj.containsKey("language")) {
            return null;
        }
        JSONObject langJsonObj = fieldJsonObj.getJSONObject("language");
        if (null == langJsonObj || !langJsonObj.containsKey("description")) {
            return null;
        }
        JSONObject descJsonObj = langJsonObj.getJSONObject("description");
        if (null == descJsonObj || descJsonObj.isEmpty() || !descJsonObj.containsKey(locale)) {
            return null;
        }
        return descJsonObj.getString(locale);
    }

    private void createConditionPage(ExecuteContext executeContext, ShowMetadata showMetadata, PageDefine pageDefine, DynamicForm dynamicForm, ApiMetadata apiMetadata) {
        // Theme-map rules are loaded only when the relation tag's identity is performer and the
        // context is not shared. Other viewers keep whatever rules the form already had.
        if (executeContext.getRelationTag() != null && executeContext.getRelationTag().getIdentity() != null && executeContext.getRelationTag().getIdentity().equals("performer") && executeContext.isNotShared()) {
            dynamicForm.setRules(themeMapService.getRules(executeContext.getRelationTag().getActivityId(), executeContext.getLocale()));
            //将表单字段关系对应的驳回修改附加到UI设计器的驳回修改上
            tagMergeService.addTagRules("", showMetadata.getShowFields(), dynamicForm.getRules());
            // Cleaning and variable building come after the tag rules were merged in, so merged
            // rules are filtered and included too.
            cleanRule(dynamicForm, pageDefine);
            BuilderUtils.BuildVariables(dynamicForm);
        }

        // A condition page has no result set, so the build context carries null.
        BuildContext buildContext = this.createBuildContext(pageDefine, null, executeContext);
        List<AbstractComponent> topLayout = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
            // 对每个群组生成对应的表单
            for (MetadataField showField : showMetadata.getShowFields()) {
                // Each show field yields one result. A component that is itself a Collection is
                // spread into the list, a form is kept only when its group has members, and
                // anything else is added as is.
                AbstractComponent layout = this.createConditionPage(buildContext, showField, showField.getSubFields(), dynamicForm, apiMetadata);
                if (layout instanceof Collection) {
                    topLayout.addAll((Collection<? extends AbstractComponent>) layout);
                } else if (layout instanceof FormComponent) {
                    FormComponent layoutForm = (FormComponent) layout;
                    if (CollectionUtils.isNotEmpty(layoutForm.getGroup())) {
                        //设置分组组件左右长度
                        layoutForm.setDirection("COLUMN");
                        topLayout.add(layoutForm);
                    }
                } else {
                    topLayout.add(layout);
                }
            }
        }
        dynamicForm.setLayout(topLayout);
        // Operations are stamped after the layout is built. They belong to pageDefine, not to the
        // form.
        setActionOperations(executeContext, pageDefine);
        // The schema comes from the show fields, while the defaults in initConditionPageData come
        // from the full request field list.
        String formSchema = parseFormSchema(showMetadata.getShowFields());
        dynamicForm.setPageData(this.initConditionPageData(formSchema, pageDefine, apiMetadata.getRequestFields()));
    }

    /**
     * 解析获取表单Schema数据变量名
     *
     * @param showFields 展示字段
     * @return 表单对象数据Schema
     */
    private String parseFormSchema(List<MetadataField> showFields) {
        // Prefers the first object-array show field, then the first show field's name, then an
        // empty string. Example: show fields remark (string) and lines (object array) give lines;
        // remark and qty give remark.
        if (CollectionUtils.isNotEmpty(showFields)) {
            for (MetadataField showField : showFields) {
                if ("object".equals(showField.getDataType()) && showField.isArray()) {
                    return showField.getName();
                }
            }
            // 若通过对象数组类型字段没有解析到变量名，则默认从第一个展示字段名称上获取
            return Optional.ofNullable(showFields.get(0).getName()).orElse("");
        }
        return "";
    }

    /**
     * 初始化页面数据
     *
     * @param submitVariableName
     * @param pageDefine
     * @param showMetadataList
     * @return
     */
    protected Map<String, Object> initConditionPageData(String submitVariableName, PageDefine pageDefine, List<MetadataField> showMetadataList) {
        // Defaults exist only for top-level array fields. Each copied entry also writes its key to
        // UIBOT__schema, so after the loop that key holds whichever key the HashMap iterated last.
        // A non-blank submitVariableName then replaces it.
        Map<String, Object> pageData = initConditionPageData(showMetadataList, 1);
        Map<String, Object> pageDataResult = new HashMap<>();
        if (MapUtils.isNotEmpty(pageData)) {
            for (Map.Entry<String, Object> entry : pageData.entrySet()) {
                pageDataResult.put(entry.getKey(), entry.getValue());
                //取第一个key预设为submitVariableName的默认值
                pageDataResult.put(SCHEMA_KEY, entry.getKey());
            }
        }
        //有submitVariableName，就用submitVariableName
        if (StringUtils.isNotBlank(submitVariableName)) {
            pageDataResult.put(SCHEMA_KEY, submitVariableName);
        }
        // Constant parameters are written into the defaults only after the schema key is final,
        // because they are located through it.
        parseConstantSubmitActionParams(pageDefine.getSubmitActions(), pageDataResult);
        return pageDataResult;
    }

    /**
     * 解析submitAction参数配置为常量的值，默认值第一项
     * @param submitActions
     * @param pageData
     */
    private void parseConstantSubmitActionParams(List<SubmitAction> submitActions, Map<String, Object> pageData) {
        // Constants come only from the first submit action, and only when defaults exist.
        if (CollectionUtils.isEmpty(submitActions) || MapUtils.isEmpty(pageData)) {
            return;
        }

        List<ActionParameterMapping> actionParamList = submitActions.get(0).getActionParams();
        if (CollectionUtils.isEmpty(actionParamList)) {
            return;
        }

        String schema = String.valueOf(pageData.get(SCHEMA_KEY));
        // Only an object array under the schema has default rows (one, built above); only that
        // first element receives the constant values. Any other schema has no defaults to replace.
        Object schemaData = pageData.get(schema);
        if (!(schemaData instanceof Object[]) || !(((Object[]) schemaData)[0] instanceof Map)) {
            return;
        }
        Map<String, Object> dataSrcMap = (Map<String, Object>) ((Object[]) schemaData)[0];
        // 取常量字段值替换页面参数的默认值，默认值取第一项
        for (ActionParameterMapping actionParamMapping : actionParamList) {
            if ("CONSTANT".equals(actionParamMapping.getType())) {
                // Example: lines.price.unit splits into three parts, and the first is skipped as
                // the array name. The loop writes unit under a new or existing price map, and also
                // writes unit directly into the row. A single-part name such as qty is written
                // directly.
                String[] namePathList = actionParamMapping.getName().split("\\.");
                int start = 1;
                if (namePathList.length <= 1) {
                    start = 0;
                }
                for (int idx = start; idx < namePathList.length; idx++){
                    parseConstantSubmitActionParams(dataSrcMap, namePathList, idx, actionParamMapping);
                }
            }
        }
    }

    /**
     * Walks the name path from idx, creating a HashMap for each missing intermediate part; an
     * existing intermediate value must already be a Map. The last part receives the resolved
     * constant, overwriting any default.
     */
    private void parseConstantSubmitActionParams(Map<String, Object> dataSrcMap, String[] namePathList, int idx, ActionParameterMapping actionParamMapping) {
        String name = namePathList[idx];
        if (idx < namePathList.length - 1) {
            Map<String, Object> valueMap = (Map<String, Object>) dataSrcMap.get(name);
            if (null == valueMap) {
                valueMap = new HashMap<>();
                dataSrcMap.put(name, valueMap);
            }
            parseConstantSubmitActionParams(valueMap, namePathList, idx + 1, actionParamMapping);
        } else {
            String value = this.parseValueConfig(actionParamMapping.getValue());
            dataSrcMap.put(name, value);
        }
    }

    /**
     * Blank values pass through unchanged. Others have their placeholders resolved by the date
     * resolver, and names it returns null for are handled as the shared helper is configured.
     */
    private String parseValueConfig(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        String actualValue = PropertyPlaceholderUtil.HELPER.replacePlaceholders(value, dateTimePlaceHolderResolver);
        return actualValue;
    }

    /**
     * 初始化页面数据
     *
     * @param showMetadataList
     * @param level            层级，从1开始
     * @return
     */
    private Map<String, Object> initConditionPageData(List<MetadataField> showMetadataList, int level) {
        // At level 1 only array fields get an entry. An object array gets one default row built
        // from its sub-fields at level 2, and a primitive array gets one primitive default. Below
        // level 1 every field gets an empty array, an empty map or a primitive default, with no
        // deeper recursion. Example: lines (object array) with qty (number) and tags (array) gives
        // lines holding one row with qty's default and an empty tags array.
        Map<String, Object> pageData = new HashMap<>();
        if (CollectionUtils.isEmpty(showMetadataList)) {
            return pageData;
        }
        for (MetadataField showField : showMetadataList) {
            if (1 == level) {
                if (showField.isArray()) {
                    // 数组的默认值是对象的默认值的数组
                    Object[] objects = new Object[1];
                    if (showField.getDataType().equals("object")) {
                        objects[0] = initConditionPageData(showField.getSubFields(), level + 1);
                        pageData.put(showField.getName(), objects);
                    } else {
                        objects[0] = DefaultTagUtils.genPrimitiveTypeDefaultValue(showField);
                        pageData.put(showField.getName(), objects);
                    }
                }
            } else {
                if (showField.isArray()) {
                    // 数组的默认值是一个空的数组
                    Object[] objects = new Object[0];
                    pageData.put(showField.getName(), objects);
                } else if (showField.getDataType().equals("object")) {
                    // 对象的默认值是一个空的map
                    pageData.put(showField.getName(), new HashMap<>());
                } else {
                    pageData.put(showField.getName(), DefaultTagUtils.genPrimitiveTypeDefaultValue(showField));
                }
            }
        }
        return pageData;
    }

    private void setActionOperations(ExecuteContext executeContext, PageDefine pageDefine) {
        // Mutates the page definition's operation objects so each carries the current relation tag
        // and page code.
        List<OperationDTO> operations = pageDefine.getOperations();
        if (CollectionUtils.isNotEmpty(operations)) {
            for (OperationDTO operation : operations) {
                operation.setRelationTag(executeContext.getRelationTag());
                operation.setPageCode(executeContext.getPageCode());
            }
        }
    }

    private void cleanRule(DynamicForm page, PageDefine pageDefine) {
        // Drops null rules and, when the page has no submit actions, rules whose scope is EDIT. A
        // missing or null scope counts as empty and is kept. The list is replaced only when there
        // were rules to filter.
        List<Map<String, Object>> newRules = new ArrayList<>();
        List<Map<String, Object>> rules = page.getRules();
        if (CollectionUtils.isNotEmpty(rules)) {
            for (Map<String, Object> rule : rules) {
                if (rule == null) {
                    continue;
                }
                String scope = rule.containsKey("scope") && rule.get("scope") != null ? rule.get("scope").toString() : "";
                if ("EDIT".equals(scope) && CollectionUtils.isEmpty(pageDefine.getSubmitActions())) {
                    continue;
                }
                newRules.add(rule);
            }
            page.setRules(newRules);
        }
    }


    /**
     * Builds the component for one show field. When TagUtil.renderObjectMetadataField accepts the
     * head field, it becomes the single body field. Otherwise each sub-field is added as is,
     * except object sub-fields that TagUtil rejects; these are replaced by a copy whose objectData
     * holds the component built recursively for them. The body fields are then grouped and passed
     * to the form interpreter.
     */
    private AbstractComponent createConditionPage(BuildContext buildContext, MetadataField headMetadataField, List<MetadataField> subFields, DynamicForm page, ApiMetadata apiMetadata) {
        List<MetadataField> bodyShowFields = new ArrayList<>();
        if (TagUtil.renderObjectMetadataField(headMetadataField)) {
            bodyShowFields.add(headMetadataField);
        } else {
            if (CollectionUtils.isNotEmpty(subFields)) {
                for (MetadataField showField : subFields) {
                    if (TagUtil.renderObjectMetadataField(showField)) {
                        bodyShowFields.add(showField);
                    } else if (showField.getDataType().equals("object")) {
                        // The copy keeps only data type, description, name, tag definitions,
                        // export table fields and the nested component. Other properties of the
                        // sub-field do not reach the group interpreter.
                        MetadataField newMetadataField = new MetadataField();
                        newMetadataField.setDataType("object");
                        newMetadataField.setDescription(showField.getDescription());
                        newMetadataField.setName(showField.getName());
                        newMetadataField.setTagDefinitions(showField.getTagDefinitions());
                        newMetadataField.setObjectData(this.createConditionPage(buildContext, showField, showField.getSubFields(), page, apiMetadata));
                        newMetadataField.setExportTableFields(showField.getExportTableFields());
                        bodyShowFields.add(newMetadataField);
                    } else {
                        bodyShowFields.add(showField);
                    }
                }
            }
        }

        List<GroupMetadataField> groupMetadataFields = groupTagInterpreter.analysisTagGroup(bodyShowFields, buildContext);
        EocSelectInterpreter.handleEocGroup(groupMetadataFields);
        AbstractComponent component = formInterpreter.createComponent(headMetadataField, groupMetadataFields, buildContext, apiMetadata);
        if (component instanceof FormComponent) {
            FormComponent formComponent = (FormComponent) component;
            formComponent.setAllFields(null);
        }
        return component;

    }

    /**
     * Marks every field editable, descending through object fields. An object field's subFields
     * must be non-null because they are iterated.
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
     * A null metadata yields an empty ShowMetadata whose show fields stay null. Otherwise tagged
     * fields are shown. When no field carries a tag, the whole request field list is shown, using
     * the original objects rather than copies.
     */
    private ShowMetadata getRequestShowFields(ApiMetadata masterMetadata) {

        ShowMetadata showMetadata = new ShowMetadata();
        if (masterMetadata == null) {
            return showMetadata;
        }

        showMetadata.setActionId(masterMetadata.getActionId());
        showMetadata.setServiceName(masterMetadata.getServiceName());
        List<MetadataField> requestFields = masterMetadata.getRequestFields();
        showMetadata.setShowFields(new ArrayList<>());
        List<MetadataField> tagMetadata = this.showFields(requestFields);
        if (CollectionUtils.isNotEmpty(tagMetadata)) {
            showMetadata.getShowFields().addAll(tagMetadata);
        } else {
            showMetadata.getShowFields().addAll(requestFields);
        }
        return showMetadata;
    }

    /**
     * Keeps tagged non-object fields as they are. An object field is replaced by a copy when it or
     * any descendant is tagged, and the copy's subFields hold only the tagged descendants.
     * Example: order with sub-fields no (tagged) and qty, plus untagged remark, yields one copy of
     * order holding only no.
     */
    private List<MetadataField> showFields(List<MetadataField> metadataFields) {
        List<MetadataField> showFields = new ArrayList<>();
        for (MetadataField metadataField : metadataFields) {
            if ("object".equals(metadataField.getDataType())) {
                List<MetadataField> sonTagFields = this.showFields(metadataField.getSubFields());
                if (CollectionUtils.isNotEmpty(sonTagFields) || CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
                    MetadataField newMetadataField = createMetadataField(metadataField, sonTagFields);
                    showFields.add(newMetadataField);
                }
            }
            // The object check stops a tagged object field from also being added in its original
            // form next to its copy.
            if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions()) && !"object".equals(metadataField.getDataType())) {
                showFields.add(metadataField);
            }
        }
        return showFields;
    }

    /**
     * Shallow copy. Tag definitions and the other copied references are shared with the source;
     * only subFields is replaced by the filtered list.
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


    /**
     * Query-condition tags are looked up with kind TAG and the page's query tag suffix. Custom tag
     * definitions are added only when a result is found; otherwise null is passed on.
     */
    private TaggingData getMetadataTags(PageDefine mainQueryDTO, ExecuteContext executeContext, String actionId) {
        //查询条件
        TaggingData taggingData = tagService.getThemeMapTag(mainQueryDTO.getQueryTagSuffix(), executeContext.getRelationTag(), actionId, "TAG", executeContext);
        if (taggingData != null) {
            //添加自定义标签定义
            tagDefService.processTagDefinitions(taggingData, executeContext);
        }
        return taggingData;
    }


    /**
     * Bundles page definition, result set and execution context for the interpreters.
     */
    private BuildContext createBuildContext(PageDefine pageDefine, QueryResultSet queryResultSet, ExecuteContext executeContext) {
        BuildContext buildContext = new BuildContext();
        buildContext.setPageDefine(pageDefine);
        buildContext.setQueryResultSet(queryResultSet);
        buildContext.setExecuteContext(executeContext);
        return buildContext;
    }

    /**
     * Resolves DATE placeholders to formatted dates. The name is split on ";" into an expression
     * and an optional pattern, and the expression is split on ":" into DATE, a unit and an amount.
     */
    private static class DateTimePlaceHolderResolver implements PropertyPlaceholderHelper.PlaceholderResolver{

        @Override
        public String resolvePlaceholder(String placeholderName) {
            // Names not starting with DATE, in any letter case, return null, so this resolver
            // supplies no value for them.
            if (!StringUtils.startsWithIgnoreCase(placeholderName, "DATE")) {
                return null;
            }
            String[] arr = StringUtils.split(placeholderName, ";");
            String[] strArr = StringUtils.split(arr[0], ":");
            LocalDateTime dateTime = null;
            // Examples: DATE gives now as yyyy-MM-dd, and DATE:DAY:-7;yyyyMMdd gives seven days
            // ago as yyyyMMdd. DATE:MONTH has two parts and is rejected. StringUtils.split drops
            // empty parts, so DATE:: counts as plain DATE, and parts beyond the third are ignored.
            if ( 1 == strArr.length) {
                dateTime = LocalDateTime.now();
            } else if(3 <= strArr.length){
                dateTime = parseDateTime(placeholderName, strArr);
            } else {
                throw BusinessException.create(ErrorCodeEnum.REPORT_WORK_DEF_INVALID_DATE_EXPRESSION.getErrCode(), "invalid date expression: {}" + placeholderName);
            }
            // A pattern after ";" is passed to TimeUtils.format; otherwise yyyy-MM-dd is used.
            String pattern = 1 < arr.length ? arr[1] : "yyyy-MM-dd";
            return TimeUtils.format(dateTime, pattern);
        }

        /**
         * The amount must parse as an int, with a negative value going back in time. The unit must
         * be one of the four uppercase names: the prefix check ignores case but the unit match
         * does not, so day is rejected. The offset is added to the current time.
         */
        private LocalDateTime parseDateTime(String placeholderName, String[] strArr) {
            LocalDateTime dateTime = LocalDateTime.now();
            int amountToAdd = -1;
            try {
                // A non-numeric amount, as in DATE:DAY:x, becomes a business error with the
                // invalid-date-expression code.
                amountToAdd = Integer.parseInt(strArr[2]);
            } catch (NumberFormatException ex){
                throw BusinessException.create(ErrorCodeEnum.REPORT_WORK_DEF_INVALID_DATE_EXPRESSION.getErrCode(), "invalid date expression: {}" + placeholderName);
            }
            ChronoUnit timeUnit = null;
            switch (strArr[1]) {
                case "YEAR":
                    timeUnit = ChronoUnit.YEARS;
                    break;
                case "MONTH":
                    timeUnit = ChronoUnit.MONTHS;
                    break;
                case "DAY":
                    timeUnit = ChronoUnit.DAYS;
                    break;
                case "WEEK":
                    timeUnit = ChronoUnit.WEEKS;
                    break;
                default:
                    throw BusinessException.create(ErrorCodeEnum.REPORT_WORK_DEF_INVALID_DATE_EXPRESSION.getErrCode(), "invalid date expression: {}" + placeholderName);
            }
            return dateTime.plus(amountToAdd, timeUnit);
        }
    }
}
