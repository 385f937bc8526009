/*
 * Builds the attachment-upload component that the UI uses, either as an edit-form field or as a
 * grid column. Each builder first resolves an attachment configuration for the field. It looks in
 * the tag definition's extended info, and failing that in the page's attachment data-source
 * processors. It then picks one entry by matching target schema or by the numeric suffix of the
 * field name. It turns that entry into a shared attribute map holding permissions, upload limits,
 * filter key, storage type and, when AAM is on, upload and delete operations. Custom storage
 * buckets with AAM off also carry a dmcAccount credential map.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.AttachmentConfig;
import com.drarenor.athena.uibot.activity.domain.AttachmentConfigInfo;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.util.AttachmentUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.Asserts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name so callers can look the component service up by it.
 */
@Service("attachmentFileComponent")
public class AttachmentFileComponentImpl extends AbstractComponentService implements ComponentService {

    private static final Logger log = LoggerFactory.getLogger(AttachmentFileComponentImpl.class);

    /**
     * The TASK_ prefixed types are chosen when AAM is enabled for the config; the plain types are
     * used when it is disabled.
     */
    private static final String TASK_COMPONENT_TYPE = "TASK_FILE_UPLOAD";
    private static final String TASK_FORM_COMPONENT_TYPE = "TASK_FORM_UPLOAD";
    public static final String COMPONENT_TYPE = "FILE_UPLOAD";

    private static final String FORM_COMPONENT_TYPE = "FORM_UPLOAD";
    private static final String SCHEMA = "attachment";
    /**
     * These endpoint paths are not called here; they are written into the operation maps so the
     * client knows where to send upload and delete requests.
     */
    private static final String UPLOAD_ATTACHMENT_REQ_URI = "/api/aam/v1/uploadAttachment";
    private static final String DELETE_ATTACHMENT_REQ_URI = "/api/aam/v1/deleteAttachment";
    private static final String THUMBNAIL_TYPE = "THUMBNAIL";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields){
        // Builds a sample object field, appends it to the caller's responseFields list (so the
        // caller's list is changed), and builds the component with no tag definition.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("attachmentFileComponent");
        metadataField.setDescription("附件组件");
        metadataField.setDataType("object");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        metadataField.setTagDefinitions(DefaultTagUtils.buildAttachmentFileTagDefs(FORM_COMPONENT_TYPE, FORM_COMPONENT_TYPE));
        responseFields.add(metadataField);
        return createComponent(metadataField , null , null , buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The result is null when no attachment config matches the field, and the null is passed
        // back unchanged.
        FormAttachmentComponent formComponent = buildFormAttachmentComponent(metadataField, tagDefinition, buildContext);

        //附件名称保存在headerName属性中
        if (null != formComponent) {
            formComponent.setHeaderName(metadataField.getDescription());
        }

        return formComponent;
    }

    private FormAttachmentComponent buildFormAttachmentComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

        // Never null, but it may carry no configs, in which case the lookup below returns null.
        AttachmentConfigInfo attachmentConfigInfo = getAttachment(buildContext, tagDefinition);

        AttachmentConfig attachmentConfig = getAttachmentConfig(attachmentConfigInfo, metadataField.getName());

        if (null == attachmentConfig) {
            return null;
        }

        FormAttachmentComponent attachmentComponent = new FormAttachmentComponent();
        attachmentComponent.setId(metadataField.getName());
        // AAM counts as enabled unless disableAam is explicitly true.
        boolean enableAam = enableAam(attachmentConfig);

        attachmentComponent.setType(enableAam? TASK_FORM_COMPONENT_TYPE : FORM_COMPONENT_TYPE);
        attachmentComponent.setSchema(metadataField.getName());

        // Assumes the field has at least one tag definition; an empty list would throw here.
        TagDefinition tagDefinitionDTO = metadataField.getTagDefinitions().get(0);

        String hintTitle = Optional.ofNullable(attachmentConfig.getHint()).map(AttachmentConfig.Hint::getTitle)
                .orElse("");
        // For example, a hint title of "Upload contract" becomes the placeholder; with no hint or
        // a blank title, the first tag's name is used.
        String placeholder = StringUtils.isNotBlank(hintTitle) ? hintTitle : tagDefinitionDTO.getName();
        attachmentComponent.setPlaceholder(placeholder);

        attachmentComponent.setAttribute(Maps.newHashMap());
        // A fresh map is created first so the component never shares the map returned by
        // buildColumnAttributes.
        attachmentComponent.getAttribute().putAll(buildColumnAttributes(metadataField, buildContext, attachmentConfig));

        // 自定义附件专用
        attachmentComponent.setBuckets(attachmentConfig.getBuckets());
        // Credentials are added only for custom buckets with AAM off; a missing dmcAccount is
        // skipped, but one with a blank account or password makes buildDmcAccount throw.
        if(StringUtils.isNotBlank(attachmentComponent.getBuckets()) && !enableAam) {
            if(null != attachmentConfig.getDmcAccount()) {
                // 自定义存储设置必须要设置dmcAccount
                attachmentComponent.getAttribute().put("dmcAccount", buildDmcAccount(attachmentConfig.getDmcAccount()));
            }
        }

        return attachmentComponent;
    }

    @Override
    public AbstractComponent createGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

        AttachmentConfigInfo attachmentConfigInfo = getAttachment(buildContext, tagDefinition);

        // Same lookup as the form path; a field with no matching config yields no column.
        AttachmentConfig attachmentConfig = getAttachmentConfig(attachmentConfigInfo, metadataField.getName());
        if (null == attachmentConfig) {
            return null;
        }

        TagDefinition tagDefinitionDTO = metadataField.getTagDefinitions().get(0);

        FormAttachmentComponent girdColumnDef = new FormAttachmentComponent();
        girdColumnDef.setHeaderName(tagDefinitionDTO.getName());
        girdColumnDef.setSchema(metadataField.getName());

        boolean enableAam = enableAam(attachmentConfig);
        // Example: disableAam null gives TASK_FILE_UPLOAD; disableAam true with isThumbnail true
        // gives THUMBNAIL; disableAam true with isThumbnail null or false gives FILE_UPLOAD.
        girdColumnDef.setType(enableAam ? TASK_COMPONENT_TYPE :
                (BooleanUtils.isTrue(attachmentConfig.getIsThumbnail()) ? THUMBNAIL_TYPE : COMPONENT_TYPE));
        girdColumnDef.setAttribute(new HashMap<>());
        girdColumnDef.getAttribute().putAll(buildColumnAttributes(metadataField, buildContext, attachmentConfig));

        // 自定义附件专用
        girdColumnDef.setBuckets(attachmentConfig.getBuckets());
        // Same credential rule as the form component: custom buckets with AAM disabled, and only
        // when a dmcAccount block is configured.
        if(StringUtils.isNotBlank(girdColumnDef.getBuckets()) && !enableAam) {
            if(null != attachmentConfig.getDmcAccount()) {
                // 自定义存储设置必须要设置dmcAccount
                girdColumnDef.getAttribute().put("dmcAccount", buildDmcAccount(attachmentConfig.getDmcAccount()));
            }
        }

        // Grid attachment columns always get a fixed width of 150.
        girdColumnDef.setWidth(150);

        return girdColumnDef;
    }

    /**
     * Converts the configured account into a plain two-entry map. Asserts.notBlank throws
     * IllegalStateException when either value is blank, so a partly filled dmcAccount fails the
     * whole build.
     */
    private Map<String, String> buildDmcAccount(AttachmentConfig.DmcAccount dmcAccountConfig) {
        String account = dmcAccountConfig.getAccount();
        Asserts.notBlank(account,"dmcAccount.account");
        String password = dmcAccountConfig.getPassword();
        Asserts.notBlank(password,"dmcAccount.password");
        Map<String, String> dmcAccount = new HashMap<>();
        dmcAccount.put("account", account);
        dmcAccount.put("password", password);
        return dmcAccount;
    }

    /**
     * Assembles the client attribute map shared by form and grid components. It copies config
     * flags, then lowers the edit, upload and delete flags when the page or task forbids editing.
     * It adds AAM operations, a filter key defaulting to "name" and a storage type defaulting to
     * "DMC".
     */
    private Map<String, Object> buildColumnAttributes(MetadataField metadataField, BuildContext buildContext,
                                                      AttachmentConfig attachmentConfig) {
        Map<String, Object> attribute = Maps.newHashMap();
        // A new random id is generated on every call, so rebuilding the same field gives a
        // different id.
        attribute.put("id", UUID.randomUUID().toString());
        attribute.put("editable", attachmentConfig.getReadEnable());
        attribute.put("uploadEnable", attachmentConfig.getUploadEnable());
        attribute.put("uploadCategory", attachmentConfig.getUploadCategory());
        attribute.put("readEnable", attachmentConfig.getReadEnable());
        attribute.put("readCategory", attachmentConfig.getReadCategory());
        attribute.put("deleteEnable", attachmentConfig.getDeleteEnable());
        attribute.put("deleteCategory", attachmentConfig.getDeleteCategory());
        attribute.put("onlyDeleteByOwner", attachmentConfig.getOnlyDeleteByOwner());

        // When submit-time effect is configured, the attribute disableAam is forced to true
        // whatever the config says; otherwise the config value, possibly null, is passed through.
        if(enableEffectAfterSubmit(attachmentConfig.getEffectAfterSubmit())){
            attribute.put("enableEffectAfterSubmit", Boolean.TRUE);
            attribute.put("disableAam", Boolean.TRUE);
        }else{
            attribute.put("enableEffectAfterSubmit", Boolean.FALSE);
            attribute.put("disableAam", attachmentConfig.getDisableAam());
        }

        if(StringUtils.isNotEmpty(attachmentConfig.getBuckets())){
            attribute.put("buckets", attachmentConfig.getBuckets());
        }

        // 上下文数据(附件是否允许编辑)
        ExecuteContext executeContext = buildContext.getExecuteContext();

        // Requires a non-null ExecuteContext. Editing is allowed only if the page code permits it
        // for the task's backlog data and the build context is not read-only.
        boolean allowedEditAttachment = AttachmentUtil.isPageCodeAllowEdit(executeContext.getPageCode(), buildContext.getExecuteContext().getTaskWithBacklogData()) &&
                !BuildContext.justIsReadOnly(buildContext);


        // This must stay after the flag copies above, because it overwrites them; moving it
        // earlier would let config values re-enable editing.
        if (!allowedEditAttachment) {
            attribute.put("editable", false);
            attribute.put("deleteEnable", false);
            attribute.put("uploadEnable", false);
        }

        //上传限制
        if(null != attachmentConfig.getFileUploadLimit()){
            AttachmentConfig.FileUploadLimit fileUploadLimit = attachmentConfig.getFileUploadLimit();
            attribute.put("fileExtensions",fileUploadLimit.getExtensions());
            attribute.put("fileCount",fileUploadLimit.getCount());
            attribute.put("fileMaxSize",fileUploadLimit.getSize());
        }

        // 按钮
        List<Map<String , Object>> operations = new ArrayList<>();
        // The list is put into the map before it is filled, so it is always present and stays
        // empty when AAM is off.
        attribute.put("operations", operations);


        // This checks the config's own disableAam, not the attribute written above, so a
        // submit-time effect setting does not by itself stop these operations from being added.
        if (enableAam(attachmentConfig)) {
            String taskId = buildContext.getExecuteContext().getTmActivityId();
            String projectId = buildContext.getExecuteContext().getTmProjectId();
            String tenantId = buildContext.getExecuteContext().getTenantId();

            operations.add(buildUploadOperation(taskId, projectId, tenantId));
            operations.add(buildDeleteOperation());
        }

        // 文件过滤
        if(null != attachmentConfig.getFilter()) {
            // A filter with a blank key falls back to "name", the same as having no filter at all.
            String filterKey = StringUtils.isNotBlank(attachmentConfig.getFilter().getKey())
                    ? attachmentConfig.getFilter().getKey()
                    : "name";
            attribute.put("filterKey",filterKey);
        } else{
            attribute.put("filterKey","name");
        }

        // 类型, 默认是DMC
        if(null != attachmentConfig.getType()){
            attribute.put("type",attachmentConfig.getType());
        }else{
            attribute.put("type","DMC");
        }
        return attribute;
    }

    /**
     * True only when the config exists, names a submit variable and lists at least one submit
     * action id.
     */
    private boolean enableEffectAfterSubmit(AttachmentConfig.EffectAfterSubmit effectAfterSubmit){
        return Objects.nonNull(effectAfterSubmit)
                && StringUtils.isNotBlank(effectAfterSubmit.getSubmitVariableName())
                && CollectionUtils.isNotEmpty(effectAfterSubmit.getApplyToSubmitActionId());
    }

    private boolean enableAam(AttachmentConfig attachmentConfig) {
        // Example: null gives true, FALSE gives true, TRUE gives false.
        return null == attachmentConfig.getDisableAam() || BooleanUtils.isFalse(attachmentConfig.getDisableAam());
    }

    /**
     * Picks the config for a field: first by exact targetSchema match, then by treating the text
     * after the "attachment" prefix as a list index. Returns null when there are no configs or
     * neither rule resolves one.
     */
    private AttachmentConfig getAttachmentConfig(AttachmentConfigInfo attachmentConfigInfo, String metadataFieldName) {
        if (null == attachmentConfigInfo || CollectionUtils.isEmpty(attachmentConfigInfo.getConfigs())) {
            return null;
        }

        try {
            // The first config whose targetSchema equals the field name wins, even if later
            // configs also match.
            for (AttachmentConfig config : attachmentConfigInfo.getConfigs()) {
                if (StringUtils.equals(config.getTargetSchema(), metadataFieldName)) {
                    return config;
                }
            }
            // 字段名形如 attachment0, 按后缀序号取配置
            String idxStr = StringUtils.substring(metadataFieldName, SCHEMA.length());
            int idx = Integer.parseInt(idxStr);
            // A suffix such as "-1" parses but is rejected here, giving null.
            if (idx > -1) {
                return attachmentConfigInfo.getConfigs().get(idx);
            }
        } catch (Exception ex) {
            log.error("resolve attachmentConfig index failed.metadataFiledName: {}, error: {}", metadataFieldName, ex);
        }
        return null;
    }

    /**
     * Resolution order: the tag's extended "attachment" info when the tag uses
     * attachmentFileInterpreter, then the first attachmentDataService processor's parameters, then
     * an empty info object.
     */
    private AttachmentConfigInfo getAttachment(BuildContext buildContext, TagDefinition tagDefinition) {

        // 优先从组件定义里获取组件的扩展信息来获取附件信息
        if (tagDefinition != null && "attachmentFileInterpreter".equals(tagDefinition.getInterpreterServiceName())
                && null != tagDefinition.getExtendedInfo() && null != tagDefinition.getExtendedInfo().get("attachment")) {

            // Serialising and parsing again converts the generic extended-info value into a typed
            // AttachmentConfigInfo.
            return JsonUtils.jsonToObject(JsonUtils.objectToString(tagDefinition.getExtendedInfo().get("attachment")), AttachmentConfigInfo.class);

        }

        List<TmDataProcess> dataSourceProcessors = resolveAttachmentDataSourceProcessor(buildContext);

        // 取第一个
        Optional<Object> parasOptional = dataSourceProcessors.stream()
                .filter(dataSourceProcessor -> "attachmentDataService".equals(dataSourceProcessor.getServiceName()))
                .findFirst().map(TmDataProcess::getParas);
        if(parasOptional.isPresent()){
            return AttachmentUtil.toAttachment(parasOptional.get());
        }
        return new AttachmentConfigInfo();
    }

    /**
     * Collects attachmentDataService processors from every data source on the page. If none are
     * found it falls back to all of the data source set's process entries, unfiltered, and it
     * returns an empty list when there is no page definition.
     */
    private List<TmDataProcess> resolveAttachmentDataSourceProcessor(BuildContext buildContext) {

        List<TmDataProcess> attachmentProcessors = new ArrayList<>();

        if (buildContext.getPageDefine() != null) {

            // Assumes getDataSourceSet() is non-null whenever a page definition exists.
            List<DataSourceDTO> dataSourceList = buildContext.getPageDefine().getDataSourceSet().getDataSourceList();

            if (CollectionUtils.isNotEmpty(dataSourceList)){
                for (DataSourceDTO dataSourceBase : dataSourceList) {
                    if (null == dataSourceBase) {
                        continue;
                    }

                    List<TmDataProcess> dataSourceProcessors = dataSourceBase.getDataSourceProcessors();

                    // A union data source without its own processors borrows those of its first
                    // union item only.
                    if (dataSourceProcessors == null && CollectionUtils.isNotEmpty(dataSourceBase.getUnionItems())) {
                        dataSourceProcessors = dataSourceBase.getUnionItems().get(0).getDataSourceProcessors();
                    }

                    if (CollectionUtils.isEmpty(dataSourceProcessors)) {
                        continue;
                    }
                    for (TmDataProcess processor : dataSourceProcessors) {
                        if (null != processor && StringUtils.equals(processor.getServiceName(), "attachmentDataService")) {
                            attachmentProcessors.add(processor);
                        }
                    }
                }
            }

            if (CollectionUtils.isEmpty(attachmentProcessors)) {
                // This fallback adds every process entry regardless of service name.
                List<TmDataProcess> completedProcessors = buildContext.getPageDefine().getDataSourceSet().getDataProcess();
                if (CollectionUtils.isNotEmpty(completedProcessors)) {
                    attachmentProcessors.addAll(completedProcessors);
                }
            }
        }

        return attachmentProcessors;
    }

    /**
     * Describes the upload call for the client. Task, project and tenant ids come from the
     * execution context as fixed parameters, and six file fields are mapped as variables.
     */
    private Map<String, Object> buildUploadOperation(String taskId, String projectId, String tenantId) {

        Map<String, Object> operation = new HashMap<>();
        operation.put("type", "upload");
        operation.put("api", UPLOAD_ATTACHMENT_REQ_URI);
        Map<String, Object> paras = new HashMap<>();
        operation.put("paras", paras);
        paras.put("taskId", taskId);
        paras.put("projectId", projectId);
        paras.put("tenantId", tenantId);

        // Each action parameter maps a key to the same-named value with type VARIABLE.
        List<Map<String, Object>> actionParas = new ArrayList<>();
        operation.put("actionParas", actionParas);
        actionParas.add(buildActionParams("id", "id", "VARIABLE"));
        actionParas.add(buildActionParams("name", "name", "VARIABLE"));
        actionParas.add(buildActionParams("rowDataKey", "rowDataKey", "VARIABLE"));
        actionParas.add(buildActionParams("category", "category", "VARIABLE"));
        actionParas.add(buildActionParams("categoryId", "categoryId", "VARIABLE"));
        actionParas.add(buildActionParams("size", "size", "VARIABLE"));

        return operation;
    }

    /**
     * The delete call needs no fixed context parameters, only the file id and category fields.
     */
    private Map<String, Object> buildDeleteOperation() {

        Map<String, Object> operation = new HashMap<>();
        operation.put("type", "delete");
        operation.put("api", DELETE_ATTACHMENT_REQ_URI);

        List<Map<String, Object>> actionParas = new ArrayList<>();
        operation.put("actionParas", actionParas);
        actionParas.add(buildActionParams("id", "id", "VARIABLE"));
        actionParas.add(buildActionParams("category", "category", "VARIABLE"));
        actionParas.add(buildActionParams("categoryId", "categoryId", "VARIABLE"));

        return operation;
    }

    private Map<String, Object> buildActionParams(String key, String value, String type) {

        Map<String, Object> actionParams = new HashMap<>();
        actionParams.put("key", key);
        actionParams.put("value", value);
        actionParams.put("type", type);

        return actionParams;
    }
}
