/*
 * Serves a GET endpoint that returns a word list for one backlog item of a task activity. It
 * builds an execute context from the request, loads the task data, takes the first page definition
 * and attaches its activity rules. It then queries data with metadata for that page and collects
 * the response field names at every nesting level. ShowFieldService turns those names, the query
 * result and the page definition into the returned list. If no page definition is found, an empty
 * list is returned and no data query runs.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.TaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.ShowFieldService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.ResponseWrapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 词条库接口
 *
 */
@Slf4j
@RestController
@RequestMapping(value = "/api/ai/v1/bot/word-library")
public class WordLibraryController {

    @Resource
    private ShowFieldService showFieldService;

    @Resource
    private AtmcService atmcService;

    @Resource
    private DataQueryService dataQueryService;

    @Resource
    private TaskPageDefineAnalyzer taskPageDefineAnalyzer;

    @Resource
    private ThemeMapService themeMapService;

    /**
     * backlogId selects the task data, while tmTaskId and tmActivityId only go into the context's
     * page info.
     */
    @GetMapping(value = "/hiddenWord/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<BaseResultDTO<List<String>>> getHiddenWord(HttpServletRequest request,
                                                                     @PathVariable("tmTaskId") String tmTaskId,
                                                                     @PathVariable("tmActivityId") String tmActivityId,
                                                                     @PathVariable("backlogId") String backlogId
    ) {
        // Every later call reads this context, so appendPageInfo and appendTaskData must run
        // before analysis receives it.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // 汇流编码分析拓展上下文
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", false);

        // 任务数据
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        //将数据放入拓展上下文中
        executeContext.appendTaskData(activityData);
        // 页面定义查询
        List<TaskPageDefine> taskPageDefineList = taskPageDefineAnalyzer.analysis(executeContext, activityData);
        // With no page definition there is nothing to query, so an empty list goes back as a
        // normal ok response.
        if (CollectionUtils.isEmpty(taskPageDefineList)) {
            return ResponseWrapper.ok(Lists.newArrayList());
        }
        // 只取第一个
        TaskPageDefine pageDefine = taskPageDefineList.get(0);
        // 获取该活动管理的规则
        RelationTag relationTag = executeContext.getRelationTag();
        // Rules come from the relation tag's activity id and the request locale, and are set
        // before the query so that the query sees them.
        pageDefine.setRules(themeMapService.getRules(relationTag.getActivityId(), executeContext.getLocale()));
        // 按页面定义查询数据及元数据
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
        // Only the master metadata of the main query result is used.
        ApiMetadataCollection apiMetadataCollection = queryResultSet.getMainQueryResult().getApiMetadataCollection();
        ApiMetadata apiMetadata = apiMetadataCollection.getMasterApiMetadata();
        // 展平元数据
        ApiMetadataUtil.flatMetaData(apiMetadata);
        // get response
        List<MetadataField> responseFields = apiMetadata.getResponseFields();
        // Only the first response field is walked, so its field map is the root of the name
        // collection.
        MetadataField fields = responseFields.get(0);
        // to field name
        List<Object> fieldNames = Lists.newArrayList();
        // The list is filled in place, and each element is one level's key set rather than a
        // single name, which is why it is typed as Object.
        getFieldNameAllLevel(fields.getFieldMap(), fieldNames);

        return ResponseWrapper.ok(showFieldService.getWordsByAbility(executeContext, fieldNames, queryResultSet, pageDefine));

    }

    /**
     * Depth-first walk that adds this map's key set as one entry, then recurses into the field map
     * of every sub field of every entry. For example, a map {a, b} where b has one sub field with
     * map {c} yields [[a, b], [c]].
     */
    private void getFieldNameAllLevel(Map<String, MetadataField> fieldMap, List<Object> fieldNames) {
        // A null or empty map adds nothing and ends the recursion on that branch.
        if (MapUtils.isEmpty(fieldMap)) {
            return;
        }
        fieldNames.add(fieldMap.keySet());
        fieldMap.forEach((k, v) -> {
            List<MetadataField> subFields = v.getSubFields();
            // Fields without sub fields are leaves, and this return only moves forEach on to the
            // next entry.
            if (CollectionUtils.isEmpty(subFields)) {
                return;
            }
            for (MetadataField subField : subFields) {
                getFieldNameAllLevel(subField.getFieldMap(), fieldNames);
            }
        });
    }
}
