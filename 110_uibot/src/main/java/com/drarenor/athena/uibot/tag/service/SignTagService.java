/*
 * Attaches tag definitions to the request and response fields of API metadata, changing the passed
 * field objects in place and keeping no state of its own. When theme-map tagging results exist and
 * were produced for the metadata's action id, each result's resource path is sorted into request
 * or response, stripped of its "<actionId>.request." or "<actionId>.response." prefix, and
 * resolved to a field by full path. That field then receives the result's tag definitions plus a
 * data-type tag. Without any result, fields that have no tags get default data-type tags instead.
 * Separately, tabs from the page configuration and from each operation are matched against field
 * paths, and each matched field gains a TAB group tag.
 */
package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmTab;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按照主题地图的打标结果为元数据打标签
 */
@Service
public class SignTagService {

    @Autowired
    TagService tagService;
    private static final String REQUEST = "request";
    private static final String RESPONSE = "response";

    /**
     * 为元数据的字段打标签
     *
     * @param taggingData
     * @param masterApiMetadata
     */
    public void sinTagToMetadata(TaggingData taggingData, ApiMetadata masterApiMetadata) {
        // A null tagging object, or one with no results, falls back to default data-type tags for
        // fields that have none, instead of matching results.
        if (taggingData ==null || CollectionUtils.isEmpty(taggingData.getMetadataTagResult())) {
            // 没有打标结果时，给所有字段加上默认标签
            signCustomizeTagToAllFields (masterApiMetadata);
            return;
        }

        if (taggingData != null) {
            // With results present, fields are matched only when the metadata's action id equals
            // the tagging data's metadata id; signTagMetadataToFields checks this itself.
            signTagMetadataToFields(masterApiMetadata, taggingData);
        }
    }

    /**
     * 给所有字段加上自定义标签
     * @param masterApiMetadata
     */
    private void signCustomizeTagToAllFields (ApiMetadata masterApiMetadata) {
        if (masterApiMetadata == null) {
            return;
        }

        //为请求参数标记自定义标签
        if(CollectionUtils.isNotEmpty(masterApiMetadata.getRequestFields())) {
            List<MetadataField> requestMetadataFields = masterApiMetadata.getRequestFields();
            signCustomizeTag(requestMetadataFields);
        }

        //为响应参数标记自定义标签
        List<MetadataField> responseMetadataFields = masterApiMetadata.getResponseFields();
        signCustomizeTag(responseMetadataFields);
    }

    /**
     * 供测试时使用
     * @param metadataFields
     */
    public void signCustomizeTagForTest(List<MetadataField> metadataFields) {
        // Public entry that runs the same recursive default tagging on any field list.
        signCustomizeTag(metadataFields);
    }

    /**
     * 为字段标记自定义标签
     * @param metadataFields
     */
    private void signCustomizeTag(List<MetadataField> metadataFields) {
        if(CollectionUtils.isEmpty(metadataFields)){
            return;
        }

        for(MetadataField metadataField : metadataFields){
            // Only fields with no tags get default data-type tags; a field that already has tags
            // keeps them and gets nothing added.
            if(CollectionUtils.isEmpty(metadataField.getTagDefinitions())){
                // 标记默认标签
                metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
            }
            // Recursion into sub-fields happens whether or not the parent was tagged, so untagged
            // fields are reached at any depth.
            if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                signCustomizeTag(metadataField.getSubFields());
            }
        }
    }




    /**
     * 从TmPage的tab域中标记tab标签
     * @param needShowAppFields
     * @param tabs
     */
    private void markCustomTagFromTab (List<MetadataField> needShowAppFields, List<TmTab> tabs) {
        if (CollectionUtils.isEmpty(tabs) || CollectionUtils.isEmpty(needShowAppFields) ) {
            return ;
        }
        //key -> tabValue
        Map<String, TmTab> tabTargetMap = tabs.stream()
                .collect(Collectors.toMap(TmTab::getTarget, Function.identity(), (v1, v2) -> v2));

        // Tabs are indexed by their target; when two tabs share a target, the merge function keeps
        // the later one.
        markCustomTagFromConfig(needShowAppFields, tabTargetMap);
    }

    /**
     * 从页面配置中标记标签
     * @param needShowAppFields
     * @param pageDefine
     */
    public void markCustomTagFromConfig(List<MetadataField> needShowAppFields, PageDefine pageDefine) {
        // Page-level tabs and each operation's tabs are matched in separate passes, so a field
        // targeted in several of them gets one TAB tag per matching pass.
        List<TmTab> tabs = pageDefine.getTabs();
        markCustomTagFromTab (needShowAppFields, tabs);

        List<OperationDTO> operations = pageDefine.getOperations();
        if (CollectionUtils.isNotEmpty(operations)) {
            for (OperationDTO operation: operations) {
                markCustomTagFromTab(needShowAppFields, operation.getTabs());
            }
        }
    }

    /**
     * 根据tab中的配置为字段标记tab标签
     * @param metadataFields
     * @param tabTargetMap
     */
    private void markCustomTagFromConfig(List<MetadataField> metadataFields, Map<String, TmTab> tabTargetMap) {
        for(MetadataField metadataField : metadataFields){

            //先设置子域，再设置父域
            List<MetadataField> subFields = metadataField.getSubFields();
            if (CollectionUtils.isNotEmpty(subFields)) {
                markCustomTagFromConfig(subFields, tabTargetMap);
            }

            // Lookup key is the field's path, a dot, then its name: path "order.detail" and name
            // "qty" give "order.detail.qty", which must equal a tab target exactly.
            TmTab tmTab = tabTargetMap.get(metadataField.getPath()+'.'+ metadataField.getName());
            if (tmTab == null) {
                continue;
            }

            // Each field with a matching tab receives a freshly built group tag for "TAB".
            TagDefinition tagDefinition = TagUtil.buildGroupTagDefinition("TAB");
            List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
            // A null tag list is replaced with a new mutable list; an existing list is appended to
            // in place, so it must accept add.
            if (tagDefinitions == null) {
                metadataField.setTagDefinitions(Lists.newArrayList(tagDefinition));
            } else {
                tagDefinitions.add(tagDefinition);
            }
        }
    }


    /**
     * 将 主题地图返回的标签结果与 元数据进行打标
     *
     * @param masterApiMetadata
     * @param metadataTagsList 主题地图返回的 元数据标签结果集
     */
    public void signTagMetadataToFields(ApiMetadata masterApiMetadata, TaggingData metadataTagsList) {

        if(masterApiMetadata==null){
            return;
        }

        // 对当前元数据id进行了打标操作时，才执行相关逻辑
        if(metadataTagsList == null || !masterApiMetadata.getActionId().equals(metadataTagsList.getMetadataId())){
            return;
        }

        // 获取主题地图给元数据打标签的结果集
        List<MetadataTagResult> metadataMetadataTagResultList = metadataTagsList.getMetadataTagResult();

        // 对metadataTagsList里面与request中打标签的结果进行筛选
        List<MetadataTagResult> requestTagResult = metadataMetadataTagResultList.stream().filter(metadataTagResult
                -> metadataTagResult.getResourceContent()!=null && metadataTagResult.getResourceContent().getResponse().contains(".request.")
        ).collect(Collectors.toList());
        // Request results are those whose resource path contains ".request."; signTag strips the
        // "<actionId>.request." prefix before the lookup.
        if(CollectionUtils.isNotEmpty(requestTagResult)){
            String prefix = masterApiMetadata.getActionId()+".request.";
            for(MetadataTagResult metadataTagResult : requestTagResult){
                signTag(prefix, masterApiMetadata.getRequestFields(), metadataTagResult);
            }
        }

        // 对metadataTagsList里面与response中打标签的结果进行筛选
        List<MetadataTagResult> responseTagResult = metadataMetadataTagResultList.stream().filter(metadataTagResult
                -> metadataTagResult.getResourceContent()!=null && metadataTagResult.getResourceContent().getResponse().contains(".response.")
        ).collect(Collectors.toList());
        // Response results work the same way: paths containing ".response." are matched against
        // the response field list.
        if(CollectionUtils.isNotEmpty(responseTagResult)){
            String prefix = masterApiMetadata.getActionId()+".response.";
            for(MetadataTagResult metadataTagResult : responseTagResult){
                signTag(prefix, masterApiMetadata.getResponseFields(), metadataTagResult);
            }
        }
    }

    /**
     * 根据路径名称获取字段，并对其进行标签的设置
     *
     * 这里的metadataFields,实际上是元数据response/request的嵌套集合，
     * 他的根结构当然也是metadataField,所以要先转换成MetadataField
     *
     * @param prefix 区分是request还是response
     * @param metadataFields request或responselist
     * @param metadataTagResult 该字段的主题地图标签结果
     */
    private void signTag(String prefix, List<MetadataField> metadataFields, MetadataTagResult metadataTagResult){

        // 获取主题地图识别结果里面的所有标签
        List<TagDefinition> tagDefinitions = metadataTagResult.getTagDefinitions();
        // 获取该字段的路径名称
        String fullPath = metadataTagResult.getResourceContent().getResponse().replace(prefix, "");
        // 根据路径名称来获取metadataFields集合里面的对应的字段
        for(MetadataField metadataField : metadataFields){
            // Each top-level field searches its own subtree for the prefix-stripped path, e.g.
            // action id "act" and resource path "act.response.data.qty" give "data.qty"; replace
            // removes every occurrence of the prefix, not only the leading one.
            MetadataField existField = metadataField.findByFullPath(fullPath);
            if(existField == null){
                continue;
            }

            // 对字段进行打标签操作
            // 1、获取该字段所有的主题地图标签
            if(CollectionUtils.isNotEmpty(existField.getTagDefinitions())){
                // Theme-map tags are appended to a field's existing tags, or become its list when
                // it has none.
                existField.getTagDefinitions().addAll(tagDefinitions);
            }else {
                existField.setTagDefinitions(tagDefinitions);
            }
            // 2、根据打标结果补充数据类型标签
            DefaultTagUtils.createDataTypeTagDefinition(existField, metadataTagResult);
            // Only the first top-level field whose subtree holds the path is tagged; later fields
            // are not searched.
            break;
        }
    }


}
