/*
 * Loads a user's field settings for the current page from the AUDC service, stores them on the
 * page definition, and can then narrow them to the page's main data source or append them to a
 * TaggingData. The page definition is the shared state between the steps. getFieldsSeqByUser runs
 * the lookup itself and then reads the list back from the page definition.
 * referenceUserDefinedConfig only filters what an earlier lookup stored, so it has an effect only
 * after setUserDefinedConfig or getFieldsSeqByUser has run.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户自定义的栏位(顺序、显示)
 */
@Service
public class UserDefinedService<T extends PageDefine> {

    @Autowired
    private AudcService audcService;

    /**
     * 查询用户对本页面的栏位设定并放进页面定义
     */
    public void setUserDefinedConfig(T pageDefine, ExecuteContext executeContext) {
        // No lookup is made in designer mode or without an activity id, and the page definition
        // keeps whatever list it already had.
        if (pageDefine == null || executeContext == null || Boolean.TRUE.equals(executeContext.getIsDesigner())
                || StringUtils.isEmpty(executeContext.getTmActivityId())) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("tmActivityId", executeContext.getTmActivityId());
        param.put("pageCode", executeContext.getPageCode());
        // An empty project id is sent as the fixed key "__uibot__", so the query always carries
        // some project id.
        param.put("tmProjectId", StringUtils.isNotEmpty(executeContext.getTmProjectId()) ? executeContext.getTmProjectId() : "__uibot__");
        param.put("dataStateCode", pageDefine.getDataStateCode());
        List<UserDefinedCenterMetadataResult> results = audcService.getFieldsSeqByUser(param, executeContext);
        // Overwrites the previously stored list rather than merging with it.
        pageDefine.setUserDefinedCenterMetadataResultList(results);
    }

    /**
     * 只保留属于本页主数据源的用户设定
     */
    public void referenceUserDefinedConfig(T pageDefine) {
        List<UserDefinedCenterMetadataResult> results = pageDefine.getUserDefinedCenterMetadataResultList();
        if (CollectionUtils.isEmpty(results) || pageDefine.getDataSourceSet() == null) {
            return;
        }
        String mainDatasource = pageDefine.getDataSourceSet().getMainDatasource();
        // Keeps entries with no table schema, keeps every entry when the main data source is
        // unset, and otherwise keeps only matching ones. For example, main source "order" with
        // schemas order, detail and null keeps order and null.
        pageDefine.setUserDefinedCenterMetadataResultList(results.stream()
                .filter(r -> r.getTableSchema() == null || mainDatasource == null || mainDatasource.equals(r.getTableSchema()))
                .collect(Collectors.toList()));
    }

    /**
     * 用户设定的栏位标签优先于主题地图的打标结果
     */
    public TaggingData getFieldsSeqByUser(T pageDefine, ExecuteContext executeContext, TaggingData taggingData, ApiMetadata apiMetadata) {
        // If the lookup is skipped, the list already on the page definition is still used below.
        setUserDefinedConfig(pageDefine, executeContext);
        List<UserDefinedCenterMetadataResult> results = pageDefine.getUserDefinedCenterMetadataResultList();
        if (CollectionUtils.isEmpty(results)) {
            return taggingData;
        }
        if (taggingData == null) {
            taggingData = new TaggingData();
        }
        if (taggingData.getMetadataTagResult() == null) {
            taggingData.setMetadataTagResult(new ArrayList<>());
        }
        // Results go after any tags already present. A null taggingData or a null tag list is
        // created first, so the append never meets null.
        taggingData.getMetadataTagResult().addAll(results);
        return taggingData;
    }
}
