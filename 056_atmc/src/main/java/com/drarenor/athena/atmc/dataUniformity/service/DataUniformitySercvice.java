/*
 * Concrete data-uniformity service that resolves card ids and creates repair backlogs for the
 * parent's update flow. It also maps queried cards onto work items and fills in missing business
 * keys for work items by parsing their BPM data. Backlog rows are read and written through a
 * MyBatis-Plus mapper. Business-key documents live in a MongoDB collection named after the tenant
 * id.
 */
package com.drarenor.athena.atmc.dataUniformity.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityUniformityMqDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.DataUniformityMqDTO;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class DataUniformitySercvice extends DataUniformityParentSercvice {

    @Autowired
    private TodoBacklogQueryService backlogQueryService;
    @Autowired
    private PtmService ptmService;

    /**
     * For the workitem type, card ids are the workItemId values of backlogs whose activity_id is
     * one of the step ids. For example, step "s1" with backlogs for workItemId 7 and 8 yields {7,
     * 8}. Any other type parses each step id as a Long, and a non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public Set<Long> getCardIds(String type, Set<String> stepIdSet, List<PtmBacklog> mainPtmBacklogList,
                                   List<BpmActivityWorkitem> mainWorkitemList, List<BpmActivityWorkitem> workitemList) {

        Set<Long> cardIdSet = new HashSet<>();
        if ("workitem".equalsIgnoreCase(type)) {
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.in("activity_id", stepIdSet);
            // The two ne conditions are ANDed, so both data-uniformity and overdue backlogs are
            // excluded, keeping repair backlogs out of their own source set.
            queryWrapper.ne("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
            queryWrapper.ne("type", GlobalConstant.OVERDUE_BACKLOG_TYPE);
            List<PtmBacklog> ptmBacklogList = ptmBacklogMapper.selectList(queryWrapper);
            for (PtmBacklog ptmBacklog : ptmBacklogList) {
                cardIdSet.add(ptmBacklog.getWorkItemId());
                // Backlogs are gathered across calls into the shared list, skipping any already
                // present under PtmBacklog's equals.
                if (!mainPtmBacklogList.contains(ptmBacklog)) {
                    mainPtmBacklogList.add(ptmBacklog);
                }
            }
        } else {
            cardIdSet.addAll(stepIdSet.stream().map(x -> Long.valueOf(x)).collect(Collectors.toSet()));
        }
        return cardIdSet;
    }

    /**
     * 自动创建数据一致性异动数据修复待办
     * @param mainBacklogList
     * @param mainWorkitemList
     */
    @Override
    public void createAbnormalExcludeActivity(List<PtmBacklog> mainBacklogList,
            List<BpmActivityWorkitem> mainWorkitemList) {
        // 过滤掉已经创建过异常单数的单据
        for (PtmBacklog ptmBacklog : mainBacklogList) {
            // Skips a backlog when an open (closed = 0) data-uniformity backlog already points to
            // it through source_backlog_id, so repeated runs create at most one open repair
            // backlog per source.
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("source_backlog_id", ptmBacklog.getBacklogId());
            queryWrapper.eq("closed", 0);
            queryWrapper.eq("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
            List<PtmBacklog> exceptionBacklogList = ptmBacklogMapper.selectList(queryWrapper);
            if (exceptionBacklogList.size() > 0) {
                continue;
            }
            // The repair backlog is built from the source's JSON form, then given a new snowflake
            // id, a link back to the source, fresh timestamps, the repair type and an open state.
            PtmBacklog backlog = JsonUtils.jsonToObject(JsonUtils.objectToString(ptmBacklog), PtmBacklog.class);
            backlog.setBacklogId(SnowflakeIdWorker.getInstance().newId());
            backlog.setSourceBacklogId(ptmBacklog.getBacklogId());
            backlog.setCreateDate(LocalDateTime.now());
            backlog.setModifyDate(LocalDateTime.now());
            backlog.setType(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
            backlog.setClosed(false);
            ptmBacklogMapper.insert(backlog);
        }
    }

    /**
     * 根据数据标识查询卡片列表
     *
     * @param cardList     卡片对象列表
     * @param authoredUser 用户信息
     * @return {@link List}
     */
    public List queryCardListByBk(AuthoredUser authoredUser, UniformityDataQueryReqDTO uniformityDataQueryReqDTO, List<Map> cardList) {
        log.info("[queryCardListByBk], cardList: {}, tenantId: {}", JsonUtils.objectToString(cardList), authoredUser.getTenantId());
        if (CollectionUtils.isEmpty(cardList)) {
            return Collections.emptyList();
        }

        // String.valueOf followed by parseLong accepts Long, Integer or numeric String card ids; a
        // missing cardId becomes "null" and throws NumberFormatException. Duplicate ids collapse
        // in the set.
        Set<Long> cardIdSet = cardList.stream().map(card -> String.valueOf(card.get("cardId"))).map(Long::parseLong).collect(Collectors.toSet());
        List<BacklogBO> workItemList = new ArrayList<>();
        // 获取主项目id
        Map<Integer, Long> mainProjectIdAndEngineTypeMap = queryMainProjectIdByWorkItemId(uniformityDataQueryReqDTO.getCardId());
        // Key 1 carries the main project id. When it is present, work items are queried within
        // that project; otherwise they are queried without a process serial number. A null request
        // cardId or a record without a project id takes the second path.
        if (null != mainProjectIdAndEngineTypeMap.get(1)) {
            workItemList.addAll(backlogQueryService.queryPtmWorkItemListByIdAndMainProjectId(authoredUser.getTenantId(),
                    mainProjectIdAndEngineTypeMap.get(1), cardIdSet));
        } else {
            workItemList.addAll(backlogQueryService.queryWorkItemListByIdAndProcessSerialNumber(authoredUser.getTenantId(),
                    null, cardIdSet));
        }
        log.info("[queryCardListByBk], workItemList: {}", JsonUtils.objectToString(workItemList));
        if (CollectionUtils.isEmpty(workItemList)) {
            return Collections.emptyList();
        }
        return buildQueryCardListByBkResult(authoredUser, cardList, workItemList);
    }

    /**
     * Tries the backlog record first and then the work-item record, storing the first one found
     * under key 1. The map is empty when the id is null or neither record exists, and holds 1 →
     * null if the record lacks a project card id.
     */
    private Map<Integer, Long> queryMainProjectIdByWorkItemId(Long workItemId) {
        Map<Integer, Long> result =new HashMap<>();
        if (null == workItemId) {
            return result;
        }
        PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(workItemId);
        if (null != ptmBacklogRecord) {
            result.put(1, ptmBacklogRecord.getProjectCardId());
            return result;
        }
        PtmWorkItemRecordBO ptmWorkItemRecordBO = ptmService.getWorkItemRecord(workItemId);
        if (null != ptmWorkItemRecordBO) {
            result.put(1, ptmWorkItemRecordBO.getProjectCardId());
            return result;
        }
        return result;
    }

    /**
     * 通过工作项id集合查询工作项表单
     *
     * @param collectionName 集合名称
     * @param workitemIdList 工作项id
     * @return {@link List}
     */
    public List<Map> selectBusinessKeyByWorkitemId(String collectionName, List<Long> workitemIdList) {
        // Selects only workitem documents for the given card ids and projects them to bk and
        // cardId, leaving out _id.
        Query query = Query.query(Criteria.where("type").is("workitem").and("cardId").in(workitemIdList));
        query.fields().include("bk").include("cardId").exclude("_id");
        return mongodbService.query(collectionName, query);
    }

    public List<Long> insertLackDataByParam(AuthoredUser authoredUser, Map<String, Object> paramMap) {
        // An empty parameter map or a blank tenant id returns no failures without querying. The
        // returned list holds only the ids of work items that threw during processing.
        if (paramMap == null || paramMap.size() == 0 || StringUtil.isEmpty(authoredUser.getTenantId())) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> workitemList = bpmActivityWorkitemMapper.selectWorkitemByParam(paramMap);
        if (org.springframework.util.CollectionUtils.isEmpty(workitemList)) {
            return new ArrayList<>();
        }
        return insertWorkitemBk(authoredUser, workitemList);
    }

    /**
     * 为工作项表单插入数据
     *
     * @param authoredUser 授权用户
     * @param workitemList 工作项列表
     * @return {@link List}
     */
    private List<Long> insertWorkitemBk(AuthoredUser authoredUser, List<Map<String, Object>> workitemList) {
        List<Long> errorWorkitem = new ArrayList<>();

        List<Long> workitemIdList = new ArrayList<>();
        Map<Long, Map<String, Object>> workitemMap = new HashMap<>();
        for (Map<String, Object> workitemData : workitemList) {
            Long id = Long.valueOf(workitemData.get("id").toString());
            workitemIdList.add(id);
            workitemMap.put(id, workitemData);
        }
        //查询出集合中存在的bkTask
        List<Map> dataList = selectBusinessKeyByWorkitemId(authoredUser.getTenantId(), workitemIdList);
        if (!org.springframework.util.CollectionUtils.isEmpty(dataList)) {
            for (Map bkData : dataList) {
                Long workitemId = Long.valueOf(bkData.get("cardId").toString());
                // The boxed Long makes this call remove(Object) by value, not remove(int) by
                // index. Ids that already have a bk document are dropped, leaving only the work
                // items that lack one.
                workitemIdList.remove(workitemId);
            }
        }
        //为缺少数据标识的工作项解析并插入
        for (Long workitemId : workitemIdList) {
            try {
                Map<String, Object> workitemData = workitemMap.get(workitemId);
                String tmActivityId = workitemData.get("tmActivityId").toString();

                Object data = workitemData.get("bpmData");
                // A work item without bpmData is skipped silently and is not reported as an error.
                if (data == null) {
                    continue;
                }
                JSONObject bpmData = JSONObject.fromObject(JsonUtils.objectToString(data));

                // Wraps the work item's template id, type and process variables in the same
                // message shape that is parsed into a TaskEvent.
                ActivityUniformityMqDTO activityDataUniformityMqDTO = new ActivityUniformityMqDTO();
                activityDataUniformityMqDTO.setTenantId(authoredUser.getTenantId());
                activityDataUniformityMqDTO.setActivityTemplateId(tmActivityId);
                activityDataUniformityMqDTO.setType("workitem");

                DataUniformityMqDTO dataUniformityMqDTO = new DataUniformityMqDTO();
                dataUniformityMqDTO.setProcessVar(bpmData);
                if (workitemData.get("businessUnit") != null) {
                    dataUniformityMqDTO.setBusinessUnit(JSONObject.fromObject(workitemData.get("businessUnit")));
                }
                activityDataUniformityMqDTO.setMessageData(dataUniformityMqDTO);

                // 数据一致性处理
                TaskEvent taskEvent = new TaskEvent(JSONObject.fromObject(activityDataUniformityMqDTO));
                // No parse results means no business key to insert, so the work item is skipped
                // without error.
                List<ParserBo> parserBoList = iParser.parse(taskEvent, authoredUser);
                if (CollectionUtils.isEmpty(parserBoList)) {
                    continue;
                }
                List<JSONObject> bkList = new ArrayList<>();
                for (ParserBo parserBo : parserBoList) {
                    bkList.add(parserBo.getBkInfo());
                }
                businessKeyService.insertBkTaskActivity(parserBoList, workitemId, authoredUser.getTenantId(),
                        "workitem");
            } catch (Exception e) {
                // Any exception for one work item records its id and moves on, so one bad item
                // does not stop the rest.
                errorWorkitem.add(workitemId);
            }
        }
        return errorWorkitem;
    }


    /**
     * Uses the same open data-uniformity criteria as createAbnormalExcludeActivity. It returns the
     * first matching repair backlog's id, or 0 when none exists.
     */
    public Long queryDataUniformifyTask(Long backlogId) {
        log.info("[queryDataUniformifyTask], backlogId: {}", backlogId);
        Long exceptionBacklog = 0L;
        QueryWrapper queryWrapper1 = new QueryWrapper();
        queryWrapper1.eq("source_backlog_id", backlogId);
        queryWrapper1.eq("closed", 0);
        queryWrapper1.eq("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
        List<PtmBacklog> exceptionBacklogList = ptmBacklogMapper.selectList(queryWrapper1);
        if (exceptionBacklogList.size() > 0) {
            exceptionBacklog = exceptionBacklogList.get(0).getBacklogId();
            return exceptionBacklog;
        }
        return exceptionBacklog;
    }

    /**
     * Queries the tenant's collection by cardId with no type filter or projection, so full
     * documents of every type are returned.
     */
    public List<Map> queryDataUniformifyTaskSubmitData(AuthoredUser authoredUser, List<Long> backlogIds) {
        String collection = authoredUser.getTenantId();

        if (CollectionUtils.isEmpty(backlogIds)) {
            return new ArrayList<>();
        }

        Query query = Query.query(Criteria.where("cardId").in(backlogIds));
        return mongodbService.query(collection, query);
    }

}
