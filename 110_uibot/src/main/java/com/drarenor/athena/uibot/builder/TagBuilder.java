/*
 * Builds show metadata from theme-map tagging data under the key "tag". The two-argument
 * createShowMetadata requires the first data source to be an ESP action, loads its API metadata
 * and tagging data, and passes them to the four-argument overload. That overload tags the metadata
 * and runs the inherited getShowFields for each response field. It keeps only response fields with
 * something to show, then orders the tags.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.tag.interpreter.OrderTagInterpreter;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * tag
 */
@Service("tagBuilder")
public class TagBuilder extends PageBuilderBase<PageDefine> {

    @Autowired
    OrderTagInterpreter orderTagInterpreter;

    /**
     * tag类
     */
    @Override
    public String supportKey() {
        return "tag";
    }

    /**
     * 生成showMetadata
     */
    @Override
    public ShowMetadata createShowMetadata(ExecuteContext context, PageDefine ruleDefine, String actionId,
            ApiMetadata apiMetadata, QueryResultSet prepareDataResult) {
        // Plain delegation; the tagging path lives in the overloads below.
        return super.createShowMetadata(context, ruleDefine, actionId, apiMetadata, prepareDataResult);
    }

    public ShowMetadata createShowMetadata(ExecuteContext context, PageDefine ruleDefine,TaggingData taggingData,ApiMetadata apiMetaData
    ){
        ShowMetadata showMetadata = null;
        // flatMetaData runs before the checks, so it runs even when null is returned.
        ApiMetadataUtil.flatMetaData(apiMetaData);

        //1.判断taggingData是否为null
        if(taggingData == null || CollectionUtils.isEmpty(taggingData.getMetadataTagResult())) {
            // Returns null, not an empty ShowMetadata, when there is no tagging data or no tag
            // result.
            return showMetadata;
        } else {
            tagDefinitionService.processTagDefinitions(taggingData,context);
        }

        //2.为api添加标签
        signTagService.sinTagToMetadata(taggingData, apiMetaData);
        //3.遍历所有MetadataField字段
        List<MetadataField> needShowFields = new ArrayList<>();
        // One build context, created with a null second argument, is shared by every response
        // field.
        BuildContext buildContext = createBuildContext(ruleDefine, null, context, apiMetaData);
        for (MetadataField responseField : apiMetaData.getResponseFields()) {
            List<String> dataKeys = ruleDefine.getDataSourceSet().getFirstDataQuery().getDataKeys();
            // Missing keys are derived from the current response field's sub fields and written
            // back to the first data query, so later response fields reuse them.
            if (CollectionUtils.isEmpty(dataKeys)) {
                dataKeys = ApiMetadataUtil.getDataKeys(responseField.getSubFields());
                ruleDefine.getDataSourceSet().getFirstDataQuery().setDataKeys(dataKeys);
            }

            List<MetadataField> needShowSubFields = getShowFields(buildContext, dataKeys, responseField, ruleDefine);
            // A response field with no selected sub fields is dropped; otherwise a clone holding
            // only the selected sub fields is kept.
            if (needShowSubFields.size() > 0) {
                needShowFields.add(responseField.clone(null,needShowSubFields));
            }
        }

        for (MetadataField needShowField : needShowFields) {
            needShowField.flatMetaData(null);
        }
        //4.添加showMetadata
        showMetadata = new ShowMetadata();
        showMetadata.setActionId(apiMetaData.getActionId());
        showMetadata.setServiceName(apiMetaData.getServiceName());
        showMetadata.setShowFields(needShowFields);
        //5.对标签集合进行排序
        orderTagInterpreter.analysisTag(showMetadata);
        return showMetadata;
    }

    public ShowMetadata createShowMetadata(ExecuteContext context, PageDefine ruleDefine) {
        ShowMetadata showMetadata = null;
        String actionId = null;
        // Each early return gives null: no data source, a blank first action id, or a first action
        // whose category is not "ESP".
        if(ruleDefine.getDataSourceSet()==null || CollectionUtils.isEmpty(ruleDefine.getDataSourceSet().getDataSourceList())){
            return showMetadata;
        }
        // Always true after the check above.
        if (ruleDefine.getDataSourceSet().getDataSourceList().size() > 0){
            actionId = ruleDefine.getDataSourceSet().getFirstActionId();
        }
        if(Strings.isBlank(actionId)){
            return showMetadata;
        }
        if (!Objects.equals("ESP", ruleDefine.getDataSourceSet().getFirstAction().getCategory())) {
            return showMetadata;
        }
        ApiMetadata apiMetadata = metadataService.getMetadata(context.getLocale(), actionId);

        // The tagging data request uses the page's query tag suffix, the context's relation tag,
        // the action id and the fixed value "TEMPLATE".
        TaggingData taggingData = tagService.getThemeMapTag(ruleDefine.getQueryTagSuffix(),context.getRelationTag(),actionId,"TEMPLATE",context);
        return createShowMetadata(context,ruleDefine,taggingData,apiMetadata);
    }

}
