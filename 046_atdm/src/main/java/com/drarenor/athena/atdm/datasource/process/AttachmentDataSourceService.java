/*
 * Adds business attachments to data-source query results and prepares submitted attachment edits.
 * On the read path, handelMetadata, handelData and handelPageData first check that the page code
 * allows attachments. handelData also checks the source type. Each then parses the processor
 * parameters into attachment configs, adds one object metadata field per config and fills the
 * matching field on each row. A row gets either a placeholder or attachments fetched by row data
 * key and category. On the submit path, preprocessApiAttachment removes attachments marked for
 * deletion from the submitted data and records them in the attachment action's extended
 * parameters.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.activity.domain.AttachmentConfig;
import com.drarenor.athena.atdm.activity.domain.AttachmentConfigInfo;
import com.drarenor.athena.atdm.activity.domain.SubmitActionDTO;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.BuildPageDataProcessService;
import com.drarenor.athena.atdm.datasource.DataSourceProcessService;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadataCollection;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.TagDefinition;
import com.drarenor.athena.atdm.datasource.process.domain.AttachmentEntity;
import com.drarenor.athena.atdm.datasource.process.gateway.AttachmentService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name held in ATTACHMENT_DS_SERVICE_INSTANCE_NAME, so lookups by that
 * constant resolve to this service.
 */
@Service(AttachmentDataSourceService.ATTACHMENT_DS_SERVICE_INSTANCE_NAME)
public class AttachmentDataSourceService implements BuildPageDataProcessService, DataSourceProcessService {

    private static final Logger log = LoggerFactory.getLogger(AttachmentDataSourceService.class);

    public static final String ATTACHMENT_DS_SERVICE_INSTANCE_NAME = "attachmentDataService";

    @Autowired
    private AttachmentService attachmentService;
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Prefix for generated field names when a config has no target schema; the config's index is
     * appended, so the second config becomes "attachment1".
     */
    private static final String SCHEMA = "attachment";

    @Override
    public void handelMetadata(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
        // Pages not enabled for attachments keep their metadata untouched.
        if(!AttachmentUtil.isPageCodeEnableAttachment(executeContext.getPageCode())){
            return;
        }
        // Each config parsed from the processor parameters yields one attachment field.
        AttachmentConfigInfo attachmentConfigInfo = AttachmentUtil.toAttachment(dataSourceProcessor.getParas());
        handelMetadata(executeContext, attachmentConfigInfo, queryResult);
    }

    @Override
    public void handelData(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
        if(!AttachmentUtil.isPageCodeEnableAttachment(executeContext.getPageCode())){
            return;
        }
        // Rows are only changed when both the page and the data source type allow attachments.
        if(!AttachmentUtil.sourceTypeEnableAttachment(dataSourceBase.getType())){
            return;
        }
        AttachmentConfigInfo attachmentConfigInfo = AttachmentUtil.toAttachment(dataSourceProcessor.getParas());
        handelData(executeContext, attachmentConfigInfo, queryResult);
    }

    @Override
    public void handelPageData(ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResultSet queryResultSet) {
        if(!AttachmentUtil.isPageCodeEnableAttachment(executeContext.getPageCode())){
            return;
        }
        AttachmentConfigInfo attachmentConfigInfo = AttachmentUtil.toAttachment(dataSourceProcessor.getParas());
        // Metadata is added before data, and both steps work only on the main query result; other
        // results in the set are left as they are.
        handelMetadata(executeContext, attachmentConfigInfo, queryResultSet.getMainQueryResult());
        handelData(executeContext, attachmentConfigInfo, queryResultSet.getMainQueryResult());
    }

    private void handelMetadata(ExecuteContext executeContext, AttachmentConfigInfo attachmentConfigInfo, QueryResult queryResult) {
        // 增加 元数据 字段
        addAttachmentFileMetadataField(queryResult.getApiMetadataCollection(), attachmentConfigInfo);
    }

    /**
     * Returns early when the collection is null. Otherwise the master API metadata must have at
     * least one response field, because the new fields go into the sub-fields of the first one.
     */
    private void addAttachmentFileMetadataField(ApiMetadataCollection apiMetadataCollection, AttachmentConfigInfo attachmentConfigInfo) {
        if (apiMetadataCollection == null) {
            return;
        }
        List<AttachmentConfig> attachmentConfigs = attachmentConfigInfo.getConfigs();
        for (int idx = 0; idx < attachmentConfigs.size(); idx++) {
            AttachmentConfig attachmentConfig = attachmentConfigs.get(idx);
            // 构建元数据描述
            MetadataField attachmentField = new MetadataField();
            attachmentField.setUiBot("Y");

            // handelData derives row keys with the same rule, so the metadata field and the row
            // values share a name.
            if (StringUtils.isNotBlank(attachmentConfig.getTargetSchema())) {
                // 附件属性存储字段取 任务 - 输出 - 自定义【逻辑字段】属性 对应值，可空
                attachmentField.setName(attachmentConfig.getTargetSchema());
            } else {
                // 未设置逻辑字段时，按序号命名
                attachmentField.setName(SCHEMA + idx);
            }

            attachmentField.setDataType("object");

            // 附件描述
            String description = Optional.ofNullable(attachmentConfig.getDescription())
                    .map(AttachmentConfig.Description::getTitle)
                    .orElse(messageUtils.getMessage("uibot.activity.metadataField.attachment"));
            // The title of the config's description is used, or the localized default message when
            // there is no description; the same text becomes both tag name and tag description.
            attachmentField.setDescription(description);

            // 构建 TagDefinitions
            attachmentField.setTagDefinitions(buildAttachmentFileTagDefs(description, description));

            // 构建 子元数据描述字段参数： row_data、data 字段
            List<MetadataField> subFields = new ArrayList<>();
            // row_data carries the row's data key as a plain string and is never a data key,
            // business key or required field.
            MetadataField rowData = new MetadataField();
            rowData.setName("row_data");
            rowData.setDataType("string");
            rowData.setDataKey("false");
            rowData.setBusinessKey(false);
            rowData.setRequired(false);
            rowData.setArray(false);
            subFields.add(rowData);

            // data is declared as an array of objects with no sub-fields, so the attachment
            // entries themselves are not described in metadata.
            MetadataField data = new MetadataField();
            data.setName("data");
            data.setDataType("object");
            data.setDataKey("false");
            data.setBusinessKey(false);
            data.setRequired(false);
            data.setArray(true);
            data.setSubFields(new ArrayList<>());
            subFields.add(data);

            attachmentField.setSubFields(subFields);

            // 替换掉原元数据字段，或添加元数据字段
            List<MetadataField> metadataFields = apiMetadataCollection.getMasterApiMetadata().getResponseFields().get(0).getSubFields();
            // 当配置多个附件分类时_验证其中一个调整后的一致性
            List<MetadataField> attachmentList = metadataFields.stream().filter(a -> attachmentField.getName().equals(a.getName())).collect(Collectors.toList());
            // Removing every same-named field before adding leaves one definition per name; if two
            // configs resolve to the same name, the later one wins.
            if(CollectionUtils.isNotEmpty(attachmentList)){
                metadataFields.removeAll(attachmentList);
            }
            metadataFields.add(attachmentField);
        }
    }

    /**
     * Returns a new one-element list holding a BUSINESS_ATTACHMENT_FILE tag in the BUSINESS
     * category, handled by the interpreter service named attachmentFileInterpreter and marked not
     * customized.
     */
    public static List<TagDefinition> buildAttachmentFileTagDefs(String tagName, String tagDescription) {
        List<TagDefinition> tagDefinitions = Lists.newArrayList();

        TagDefinition tagDefinition = new TagDefinition();
        tagDefinition.setCode("BUSINESS_ATTACHMENT_FILE");
        tagDefinition.setName(tagName);
        tagDefinition.setDescription(tagDescription);
        tagDefinition.setCategory("BUSINESS");
        tagDefinition.setInterpreterServiceName("attachmentFileInterpreter");
        tagDefinition.setCustomize(false);

        tagDefinitions.add(tagDefinition);

        return tagDefinitions;
    }

    /**
     * Rows are changed in place in the query result's data list, one field per config; configs
     * that yield no query categories are skipped.
     */
    public void handelData(ExecuteContext executeContext, AttachmentConfigInfo attachmentConfigInfo,
                                  QueryResult queryResult) {
        //表格数据是否为空
        List<Map<String, Object>> rowDataList = queryResult.getData();
        // With no rows there is nothing to attach, and the data key check below is not reached.
        if (CollectionUtils.isEmpty(rowDataList)) {
            return;
        }

        // 取业务数据唯一标识，和分类Id 作为参数，去查询业务数据对象附件
        List<String> rowDataKeyList = rowDataList.stream()
                .map(rowData -> Optional.ofNullable(rowData.get("__DATA_KEY")).map(Object::toString).orElse(""))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());

        // Attachments are matched by each row's __DATA_KEY. If no row has a non-blank key the call
        // fails with NUM_500_0031 instead of querying with an empty key list. Rows without a key
        // are left out of the query but still get a field.
        if (CollectionUtils.isEmpty(rowDataKeyList)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0031.getErrCode(), messageUtils.getMessage("exception.api.config.lack.dataKey"));
        }

        String tenantId = executeContext.getTenantId();
        String projectId = executeContext.getTmProjectId();

        List<AttachmentConfig> attachmentConfigs = attachmentConfigInfo.getConfigs();
        // 配置多个附件分类任务， 附件以任务属性存储字段创建数据， 不能影响原有的业务字段
        for (int idx = 0; idx < attachmentConfigs.size(); idx++) {
            AttachmentConfig attachmentConfig = attachmentConfigs.get(idx);
            // 获取要查询的附件分类
            List<String> categories = AttachmentUtil.getQueryCategories(attachmentConfig);
            if (!CollectionUtils.isEmpty(categories)) {
                // A true disableAam means the source API supplies attachment data, so existing
                // values are kept. A null or false value falls through to querying the attachment
                // service.
                if(null != attachmentConfig.getDisableAam() && !BooleanUtils.isFalse(attachmentConfig.getDisableAam())){
                    // 附件由接口提供，表格数据应该有附件数据
                    String fieldName =  StringUtils.isBlank(attachmentConfig.getTargetSchema()) ? SCHEMA + idx : attachmentConfig.getTargetSchema();
                    for (Map<String, Object> rowData : rowDataList) {
                        // A row keeps its value when it is non-null and either not a Map or a
                        // non-empty Map; a non-Map value is kept but logged. Example: null or {}
                        // gets the placeholder, {"data": [...]} is kept.
                        if(null != rowData.get(fieldName) && (!(rowData.get(fieldName) instanceof Map) || !MapUtils.isEmpty((Map) rowData.get(fieldName)))){
                            if(null != rowData.get(fieldName) && !(rowData.get(fieldName) instanceof Map)){
                                log.warn("附件日志{}作业的业务数据{}值不是Map类型，不符合附件数据格式规范", executeContext.getTmActivityId(), fieldName);
                            }
                            continue;
                        }
                        String rowDataKey = Optional.ofNullable(rowData.get("__DATA_KEY")).map(Object::toString).orElse("");
                        // The placeholder stores the row key under row_data, matching the metadata
                        // sub-field, with an empty data list; rows without __DATA_KEY get "".
                        Map<String, Object> attachmentRowData = Maps.newHashMap();
                        attachmentRowData.put("row_data", rowDataKey);
                        attachmentRowData.put("data", Collections.emptyList());
                        rowData.put(fieldName, attachmentRowData);
                    }
                }else{
                    // 通过接口查询附件基本信息
                    List<AttachmentEntity> attachEntities = queryRowDataAttachmentList(tenantId, attachmentConfig.getTaskId(), projectId, categories, rowDataKeyList);
                    String fieldName =  StringUtils.isBlank(attachmentConfig.getTargetSchema()) ? SCHEMA + idx : attachmentConfig.getTargetSchema();
                    putAttachmentToRowData(fieldName, rowDataList, attachEntities);
                }
            }
        }
    }

    /**
     * Delegates to the attachment gateway; returned entities are later matched to rows by their
     * row data key.
     */
    private List<AttachmentEntity> queryRowDataAttachmentList(String tenantId, String taskId, String projectId,
                                                              List<String> categories, List<String> rowDataKeyList) {
        return attachmentService.queryRowDataAttachmentList(tenantId, taskId, projectId, categories, rowDataKeyList);
    }

    /**
     * Every row's fieldName is overwritten with a map of rowDataKey and data, whatever it held
     * before.
     */
    private void putAttachmentToRowData(String fieldName, List<Map<String, Object>> rowDataList, List<AttachmentEntity> attachEntities) {
        // With no attachments every row still gets the field with an empty list.
        if (CollectionUtils.isEmpty(attachEntities)) {
            for (Map<String, Object> rowData : rowDataList) {
                String rowDataKey = Optional.ofNullable(rowData.get("__DATA_KEY")).map(Object::toString).orElse("");
                rowData.put(fieldName, buildAttachmentRowData(rowDataKey, null));
            }
            return;
        }

        // 根据 do 的业务数据标识对应装载附件返回数据
        Map<String, List<AttachmentEntity>> rowDataKeyAttachEntitiesMap = Maps.newHashMapWithExpectedSize(attachEntities.size());
        for (AttachmentEntity attachEntity : attachEntities) {
            List<AttachmentEntity> rowAttachEntities = rowDataKeyAttachEntitiesMap.computeIfAbsent(attachEntity.getRowDataKey(), rowDataKey -> Lists.newArrayList());
            rowAttachEntities.add(attachEntity);
        }

        for (Map<String, Object> rowData : rowDataList) {
            // Rows without __DATA_KEY look up "", which matches only entities whose row data key
            // is "".
            String rowDataKey = Optional.ofNullable(rowData.get("__DATA_KEY")).map(Object::toString).orElse("");
            List<AttachmentEntity> rowAttachEntities = rowDataKeyAttachEntitiesMap.get(rowDataKey);
            if (CollectionUtils.isNotEmpty(rowAttachEntities)) {
                List<AttachmentEntity> attachmentRowData = Lists.newArrayList();

                for (AttachmentEntity rowAttachEntity : rowAttachEntities) {
                    // Each entity is rebuilt from the listed properties plus createDate, so the
                    // row holds new objects; any other properties keep the builder's defaults.
                    AttachmentEntity newAttachmentEntity = AttachmentEntity.builder()
                            .id(rowAttachEntity.getId())
                            .name(rowAttachEntity.getName())
                            .rowDataKey(rowAttachEntity.getRowDataKey())
                            .category(rowAttachEntity.getCategory())
                            .categoryId(rowAttachEntity.getCategoryId())
                            .uploadUserId(rowAttachEntity.getUploadUserId())
                            .uploadUserName(rowAttachEntity.getUploadUserName())
                            .defence(rowAttachEntity.getDefence())
                            .size(rowAttachEntity.getSize())
                            .build();
                    newAttachmentEntity.setCreateDate(rowAttachEntity.getCreateDate());

                    attachmentRowData.add(newAttachmentEntity);
                }
                rowData.put(fieldName, buildAttachmentRowData(rowDataKey, attachmentRowData));
            } else {
                rowData.put(fieldName, buildAttachmentRowData(rowDataKey, null));
            }
        }
    }

    /**
     * A null or empty list both become Collections.emptyList(), so data is never null but may be
     * an immutable list.
     */
    private Map<String, Object> buildAttachmentRowData(String rowDataKey, List<AttachmentEntity> data) {
        Map<String, Object> attachmentRowData = Maps.newHashMap();
        attachmentRowData.put("rowDataKey", rowDataKey);
        if(CollectionUtils.isNotEmpty(data)){
            attachmentRowData.put("data", data);
        }else{
            attachmentRowData.put("data", Collections.emptyList());
        }
        return attachmentRowData;
    }

    /**
     * For each DTO, the action tree is searched for upload-or-save-attachment. When its
     * extendParas give a submitVariableName and targetSchemaListAPI paths, entries marked DELETE
     * are removed from the data under that variable. The removed entries are stored as
     * needDeleteFilesAPI. Both the submitted data and extendParas change in place.
     */
    public static void preprocessApiAttachment(List<SubmitActionDTO> submitActionList) {
        for (SubmitActionDTO submitActionDTO : submitActionList) {
            SubmitAction action = submitActionDTO.getAction();
            SubmitAction attachementAction = parseAction("upload-or-save-attachment", action);
            if(attachementAction == null){
                continue;
            }
            Map<String, Object> extendParas = attachementAction.getExtendParas();
            // DTOs without both parameters are skipped; the values must be a String and a List of
            // Strings, or the casts below fail.
            if(MapUtils.isEmpty(extendParas) || null == extendParas.get("submitVariableName") || null == extendParas.get("targetSchemaListAPI")){
                continue;
            }
            String submitVariableName = (String) extendParas.get("submitVariableName");
            List<String> targetSchemaListAPI = (List<String>) extendParas.get("targetSchemaListAPI");
            // 判断附件是由接口提供，需要删除的附件从附件列表中移除并且附件存放到删除接口留供回调附件接口
            if(!StringUtils.isBlank(submitVariableName) && !CollectionUtils.isEmpty(targetSchemaListAPI)){
                List<Map> deletedFiles = new ArrayList<>();
                dealApiAttachementFiles(submitActionDTO.getData().get(submitVariableName), targetSchemaListAPI, deletedFiles);
                // needDeleteFilesAPI is only written when at least one file was marked, so an
                // existing value is otherwise left alone.
                if(CollectionUtils.isNotEmpty(deletedFiles)){
                    //需要删除的附件
                    extendParas.put("needDeleteFilesAPI", deletedFiles);
                }
            }
        }
    }

    /**
     * Accepts one row as a Map or a list of rows; null or an empty list does nothing. A fresh
     * segment list is built per row and path because walking a path consumes it.
     */
    private static void dealApiAttachementFiles(Object submitData, List<String> targetSchemaList, List<Map> deletedFiles) {
        if(submitData instanceof Map){
            Map<String, Object> data = (Map<String, Object>) submitData;
            for(String targetSchema : targetSchemaList){
                LinkedList<String> targetSchemaSplitList = getTargetSchemaSplitList(targetSchema);
                dealApiAttachementFiles(data , targetSchema, targetSchemaSplitList, deletedFiles);
            }
        }else{
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) submitData;
            if(CollectionUtils.isNotEmpty(dataList)){
                for(Map<String, Object> data : dataList) {
                    for (String targetSchema : targetSchemaList) {
                        LinkedList<String> targetSchemaSplitList = getTargetSchemaSplitList(targetSchema);
                        dealApiAttachementFiles(data , targetSchema, targetSchemaSplitList, deletedFiles);
                    }
                }
            }
        }
    }

    /**
     * Splits on literal dots, e.g. "lines.files" gives [lines, files], into a mutable LinkedList
     * so segments can be polled off the front.
     */
    private static LinkedList getTargetSchemaSplitList(String targetSchema){
        String[] targetSchemaArray = targetSchema.split("\\.");
        return new LinkedList<>(Arrays.asList(targetSchemaArray));
    }

    /**
     * Walks one dotted path, polling segments from the shared list. A Map at the last segment is
     * the attachment itself, and a Map with segments left is descended into. Any other value is
     * treated as a list of rows whose next segment names the attachment. Example: "lines.files"
     * with lines a list processes "files" in each line; a missing value ends the walk.
     */
    private static void dealApiAttachementFiles(Map submitData, String targetSchema, LinkedList<String> targetSchemaSplitList, List<Map> deletedFiles){
        if(MapUtils.isEmpty(submitData)){
            return ;
        }
        Iterator<String> targetSchemaIterator = targetSchemaSplitList.iterator();
        // hasNext stays true while segments remain, because each poll shortens the list, including
        // polls made by the recursive call on the same list.
        while(targetSchemaIterator.hasNext()){
            String currentSchema = targetSchemaSplitList.poll();
            Object obj = submitData.get(currentSchema);
            if(null == obj){
                return;
            }
            if(obj instanceof Map){
                if(CollectionUtils.isEmpty(targetSchemaSplitList)){
                    doDealApiAttachementFiles(submitData, targetSchema, currentSchema, deletedFiles);
                }else{
                    dealApiAttachementFiles((Map) obj, targetSchema, targetSchemaSplitList, deletedFiles);
                }
            }else{
                // The value must be a List of Maps; if no segment follows, schema is null and the
                // call below returns at once.
                List<Map<String, Object>> dataList =  (List<Map<String, Object>>)submitData.get(currentSchema);
                if(CollectionUtils.isNotEmpty(dataList)){
                    String schema = targetSchemaSplitList.poll();
                    for(Map<String, Object> data : dataList) {
                        doDealApiAttachementFiles(data, targetSchema, schema, deletedFiles);
                    }
                }
            }
        }
    }

    /**
     * The attachment under schema must be a Map whose data list is mutable, since entries are
     * removed through the iterator; a missing attachment or empty list does nothing.
     */
    private static void doDealApiAttachementFiles(Map<String, Object> data, String targetSchema, String schema, List<Map> deletedFiles){
        if(StringUtils.isEmpty(schema)){
            return;
        }
        Map attachment = (Map) data.get(schema);
        if(null == attachment){
            return ;
        }
        List<Map> attachmentDataList = (List<Map>)attachment.get("data");
        if(CollectionUtils.isEmpty(attachmentDataList)){
            return ;
        }
        Iterator<Map> attachmentDataIterator = attachmentDataList.iterator();
        while (attachmentDataIterator.hasNext()){
            Map attachmentData = attachmentDataIterator.next();
            String status = (String) attachmentData.get("uibot__status");
            // The status is stripped from every entry, kept or deleted, before the DELETE check.
            attachmentData.remove("uibot__status");
            // 将需要删除的附件从附件列表中移除
            if(StringUtils.equalsIgnoreCase(status, "DELETE")){
                // Each deleted entry records the full dotted path it came from, e.g.
                // "lines.files", not only the last segment.
                attachmentData.put("targetSchema", targetSchema); //目标schema，回调时找
                deletedFiles.add(attachmentData);
                attachmentDataIterator.remove();
            }
        }
    }

    /**
     * 从动作集合中递归查找动作
     *
     * @param targetActionId 目标动作Id
     * @param submitAction   动作
     */
    public static SubmitAction parseAction(String targetActionId, SubmitAction submitAction) {
        if (submitAction == null) {
            return null;
        }
        // The action itself is checked before its attached actions, so the first match in
        // depth-first order wins; targetActionId must not be null.
        if (targetActionId.equals(submitAction.getActionId())) {
            return submitAction;
        }
        List<SubmitAction> attachActions = submitAction.getAttachActions();
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                SubmitAction targetAction = parseAction(targetActionId, attachAction);
                if(null != targetAction) {
                    return targetAction;
                }
            }
        }
        return null;
    }
}
