/*
 * Base data-uniformity service that looks up cards by business-key lists, merges card rows with
 * backlog work items into result maps, and sorts and applies changed business-key data.
 * updateBkTaskActivity walks the changed items and calls getCardIds for each one, then calls
 * createAbnormalExcludeActivity once with the backlog and work-item lists gathered across that
 * loop. DataUniformitySercvice overrides both of those methods. The public injected fields are
 * also used directly by that subclass.
 */
package com.drarenor.athena.atmc.dataUniformity.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.bk.parser.IParser;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeyService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.github.pagehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.ArrayStack;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class DataUniformityParentSercvice {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    public BusinessKeyService businessKeyService;
    @Autowired
    public PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    public BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    public MongodbService mongodbService;
    @Autowired
    public IParser iParser;

    /**
     * 根据数据标识查询卡片列表
     *
     * @param authoredUser          用户信息
     * @param uniformityDataQueryReqDTO 请求数据
     * @return {@link Map}
     */
    public List<Map> queryCardListByBkList(AuthoredUser authoredUser, UniformityDataQueryReqDTO uniformityDataQueryReqDTO) {
        log.info("queryCardListByBk:{}", JsonUtils.objectToString(uniformityDataQueryReqDTO));
        // An empty or null bkList returns an empty list before the type check, so a request with
        // an unsupported type but no keys still succeeds.
        if (CollectionUtils.isEmpty(uniformityDataQueryReqDTO.getBkList())) {
            return Collections.emptyList();
        }
        // StringUtils.equals is null-safe, so a null type also fails here; only the exact,
        // case-sensitive value "workitem" passes.
        if (!StringUtils.equals("workitem", uniformityDataQueryReqDTO.getType())) {
            throw ErrorCodeEnum.NOT_SUPPORT_NON_ACTIVITY.getBusinessException();
        }

        return queryCardListByBkList(authoredUser, uniformityDataQueryReqDTO.getType(), uniformityDataQueryReqDTO.getBkList());
    }

    /**
     * 根据数据标识查询卡片列表
     *
     * @param type   类型
     * @param bkList 数据标识
     * @return {@link Map}
     */
    public List<Map> queryCardListByBkList(AuthoredUser user, String type, List<Map<String, Object>> bkList) {
        // Rows are fetched by the user's tenant id; buildQueryCardListByBkResult later reads each
        // row by the keys cardId, bk and entityName.
        return bkTaskActivityService.selectByParamV2(user.getTenantId(), bkList, type);
    }

    /**
     * 构建queryCardListByBk结果
     *
     * @param cardList     卡片列表
     * @param workItemList 工作项列表
     * @return {@link List}
     */
    public List buildQueryCardListByBkResult(AuthoredUser authoredUser, List<Map> cardList, List<BacklogBO> workItemList) {
        List resultList = new ArrayList();
        // Caches the entity name per tmActivityId across all work items. A null result from
        // getActivityInputDataEntityName is stored too, so containsKey stops a repeat remote
        // lookup for that activity.
        Map<String, Object> activityEntityNameMap = new HashMap<>();
        for (BacklogBO workItem : workItemList) {
            Long workItemId = workItem.getWorkItemId();
            Object entityName = null;
            List bkList = new ArrayList();
            // A card matches only when its cardId equals the Long workItemId under Objects.equals,
            // so an Integer or String cardId never matches.
            for (Map card : cardList) {
                if (Objects.equals(workItemId, card.get("cardId"))) {
                    bkList.add(card.get("bk"));
                    // When several matching cards carry a non-blank entityName, the last one in
                    // cardList wins.
                    if (null != card.get("entityName") && StringUtils.isNotBlank(card.get("entityName").toString())) {
                        entityName = card.get("entityName");
                    }
                }
            }
            // A name found on a card refreshes the cache for later work items of the same
            // activity. For example, item A of activity t1 with no named card triggers one lookup;
            // item B of t1 then reuses the cached value.
            if (null != entityName) {
                activityEntityNameMap.put(workItem.getTmActivityId(), entityName);
            } else if (activityEntityNameMap.containsKey(workItem.getTmActivityId())){
                entityName = activityEntityNameMap.get(workItem.getTmActivityId());
            } else {
                entityName = getActivityInputDataEntityName(authoredUser, workItem.getTmActivityId());
                activityEntityNameMap.put(workItem.getTmActivityId(), entityName);
            }
            Map result = new HashMap();
            result.put("backlogId", workItem.getId());
            result.put("workItemId", workItemId);
            // The tmProjectId key is filled from the work item's tmTaskId.
            result.put("tmProjectId", workItem.getTmTaskId());
            result.put("tmActivityId", workItem.getTmActivityId());
            result.put("tmActivityName", workItem.getTmActivityName());
            result.put("entityName", entityName);
            result.put("bkList", bkList);
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * 获取工作项储存数据实体名称 - 工作项表单类型
     * @param authoredUser
     * @param tmActivityId
     * @return
     */
    public Object getActivityInputDataEntityName(AuthoredUser authoredUser, String tmActivityId) {
        log.info("[getActivityInputDataEntityName], tmActivityId :{}", tmActivityId);
        // Only the first element of the activity's bk definition is checked, and its entityName
        // key is preferred over entity_name.
        JSONArray bkList = themeMapService.getTmTaskAndActivityBk("activity", tmActivityId, authoredUser);
        if (null != bkList && !bkList.isEmpty() && null != bkList.getJSONObject(0)) {
            JSONObject bkInfo = bkList.getJSONObject(0);
            if (bkInfo.containsKey("entityName") && StringUtils.isNotBlank(bkInfo.getString("entityName"))) {
                return bkInfo.getString("entityName");
            } else if (bkInfo.containsKey("entity_name") && StringUtils.isNotBlank(bkInfo.getString("entity_name"))) {
                return bkInfo.getString("entity_name");
            }
        }

        // Falls back to the activity input-data definition; a missing definition, inputData map or
        // entity_name key yields null.
        Map inputDataDef = themeMapService.getActivityInputDataDefine(authoredUser.getToken(), tmActivityId);
        return Optional.ofNullable(inputDataDef)
                .map(data -> (Map) data.get("inputData"))
                .map(inputData -> inputData.get("entity_name"))
                .orElse(null);
    }

    /**
     * 拆分BKTask活动
     *
     * @param collectionName      集合名称
     * @param differentDataDTOList 不同数据列表
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    public Map<String, Object> splitBkTaskActivity(String collectionName, List<DifferentDataDTO> differentDataDTOList,
                                                   List<DifferentDataDTO> bpmActivityList,
                                                   List<DifferentDataDTO> ptmActivityList) {
        Map<String, Object> resultMap = new HashMap<>();
        log.info("\u3010\u6570\u636e\u4e00\u81f4\u6027collection\u3011\uff1a{}", collectionName);
        log.info("\u3010\u6570\u636e\u4e00\u81f4\u6027\u5f02\u52a8\u6570\u636e\u4fdd\u5b58\u5165\u53c2\u3011\uff1a{}", differentDataDTOList);
        // Collects every item that cannot be routed; it is the only entry returned in the result
        // map.
        List errorList = new ArrayStack();
        for (DifferentDataDTO differentDataDTO : differentDataDTOList) {
            JSONObject bkJson = differentDataDTO.getBk();
            Set<String> stepIdSet = differentDataDTO.getInstanceIds();
            // The type "activity" is normalised to "workitem"; any other type passes through
            // unchanged.
            String type = "activity".equals(differentDataDTO.getType()) ? "workitem" : differentDataDTO.getType();
            // A blank collectionName sends every item to errorData, since the same name is checked
            // for each item.
            if (StringUtil.isEmpty(collectionName) || bkJson == null || CollectionUtils.isEmpty(stepIdSet)) {
                errorList.add(differentDataDTO);
                continue;
            }
            if ("workitem".equalsIgnoreCase(type)) {
                // If the step ids resolve to workitem rows, the rows are attached to the item for
                // later use by updateBkTaskActivity. If they resolve to none, the item goes to
                // ptmActivityList.
                List<BpmActivityWorkitem> workitemList = AnalysisEngineTypeUtils.queryActivityByStepId(stepIdSet);
                if (CollectionUtils.isNotEmpty(workitemList)) {
                    differentDataDTO.setWorkitemList(workitemList);
                    bpmActivityList.add(differentDataDTO);
                } else {
                    ptmActivityList.add(differentDataDTO);
                }
            } else {
                // The caller's bpmActivityList and ptmActivityList are filled in place; the
                // returned map does not include them.
                ptmActivityList.add(differentDataDTO);
            }
        }
        resultMap.put("errorData", errorList);
        return resultMap;
    }

    /**
     * 更新BKTask活动
     *
     * @param collectionName      集合名称
     * @param differentDataDTOList 不同数据列表
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    public Map<String, Object> updateBkTaskActivity(String collectionName, List<DifferentDataDTO> differentDataDTOList) {
        Map<String, Object> resultMap = new HashMap<>();
        log.info("\u3010\u6570\u636e\u4e00\u81f4\u6027collection\u3011\uff1a{}", collectionName);
        log.info("\u3010\u6570\u636e\u4e00\u81f4\u6027\u5f02\u52a8\u6570\u636e\u4fdd\u5b58\u5165\u53c2\u3011\uff1a{}", differentDataDTOList);
        List errorList = new ArrayStack();
        // These accumulators are shared across all loop iterations and filled by getCardIds. They
        // are then handed once to createAbnormalExcludeActivity.
        List<BpmActivityWorkitem> mainWorkitemList = new ArrayList<>();
        List<PtmBacklog> mainPtmBacklogList = new ArrayList<>();
        for (DifferentDataDTO differentDataDTO : differentDataDTOList) {
            JSONObject bkJson = differentDataDTO.getBk();
            Set<String> stepIdSet = differentDataDTO.getInstanceIds();
            String type = "activity".equals(differentDataDTO.getType()) ? "workitem" : differentDataDTO.getType();
            if (StringUtil.isEmpty(collectionName) || bkJson == null || CollectionUtils.isEmpty(stepIdSet)) {
                errorList.add(differentDataDTO);
                continue;
            }
            // Passes the workitem rows attached by splitBkTaskActivity; they are null for items
            // that were never routed through it.
            Set<Long> cardIdSet = getCardIds(type, stepIdSet, mainPtmBacklogList, mainWorkitemList,
                    differentDataDTO.getWorkitemList());
            // An item whose card ids resolve to an empty set is logged and reported in errorData
            // instead of being updated.
            if (CollectionUtils.isEmpty(cardIdSet)) {
                log.warn("\u3010\u6570\u636e\u4e00\u81f4\u6027\u5f02\u52a8\u6570\u636e\u4fdd\u5b58\u3011\uff1a\u5361\u7247id\u4e3a\u7a7a\uff01{}", differentDataDTO);
                errorList.add(differentDataDTO);
            } else {
                businessKeyService.updateData(bkJson, cardIdSet, type, collectionName, differentDataDTO);
            }
        }
        // Runs after the loop even when every item failed, in which case it receives whatever the
        // lists hold, possibly nothing.
        createAbnormalExcludeActivity(mainPtmBacklogList, mainWorkitemList);
        resultMap.put("errorData", errorList);
        return resultMap;
    }

    /**
     * Returns an empty set at this level, so without DataUniformitySercvice's override every valid
     * item in updateBkTaskActivity would end up in errorData.
     */
    public Set<Long> getCardIds(String type, Set<String> stepIdSet, List<PtmBacklog> mainPtmBacklogList,
            List<BpmActivityWorkitem> mainWorkitemList, List<BpmActivityWorkitem> workitemList) {
        return Collections.emptySet();
    }

    /**
     * 自动创建数据一致性异动数据修复待办
     * @param mainBacklogList
     * @param mainWorkitemList
     */
    public void createAbnormalExcludeActivity(List<PtmBacklog> mainBacklogList,
            List<BpmActivityWorkitem> mainWorkitemList) {

    }
}
