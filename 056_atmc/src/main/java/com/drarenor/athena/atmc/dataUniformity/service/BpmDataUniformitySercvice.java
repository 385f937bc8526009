/*
 * Keeps BPM workitem data consistent: it gathers card ids and their main (group-leading)
 * workitems, opens a data-uniformity exception workitem for each unfinished main item that lacks
 * an open one, back-fills business keys (bk) for workitems missing from the tenant's MongoDB
 * collection, and looks up existing exception items and submitted card data. Relational reads and
 * writes go through bpmActivityWorkitemMapper and ptmBacklogMapper, document reads through
 * mongodbService, and bk parsing through iParser and businessKeyService, all taken from the parent
 * class. The tenant id doubles as the MongoDB collection name.
 */
package com.drarenor.athena.atmc.dataUniformity.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityUniformityMqDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.DataUniformityMqDTO;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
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
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 工作项数据统一获取与拉取到未关闭异常
 */
@Service
public class BpmDataUniformitySercvice extends DataUniformityParentSercvice {
    private static final Logger log = LoggerFactory.getLogger(BpmDataUniformitySercvice.class);

    /**
     * Supplies both the main-project lookup and the two workitem list queries used by
     * queryCardListByBk.
     */
    @Autowired
    private BpmTodoBacklogQueryService bpmBacklogQueryService;
    /**
     * @param type
     * @param stepIdSet
     * @param mainPtmBacklogList
     * @param mainWorkitemList   工作项数据统一方法
     */
    @Override
    public Set<Long> getCardIds(String type, Set<String> stepIdSet, List<PtmBacklog> mainPtmBacklogList,List<BpmActivityWorkitem> mainWorkitemList,List<BpmActivityWorkitem> workitemList) {
        // Only type "workitem" (any case) is handled; for other types the set comes back empty and
        // mainWorkitemList is left unchanged.
        Set<Long> cardIdSet = new HashSet<>();
        if("workitem".equalsIgnoreCase(type)){
            for (BpmActivityWorkitem workitem : workitemList) {
                cardIdSet.add(workitem.getId());
                // A groupId of 0 marks the workitem as its own main item; otherwise the row whose
                // id equals groupId is loaded and added instead, and the contains checks keep an
                // equal item from being added twice.
                if (workitem.getGroupId() == 0 && !mainWorkitemList.contains(workitem)) {
                    mainWorkitemList.add(workitem);
                } else if(workitem.getGroupId() != 0) {
                    BpmActivityWorkitem mainWorkitem = bpmActivityWorkitemMapper.selectById(workitem.getGroupId());
                    if(!mainWorkitemList.contains(mainWorkitem)){
                        mainWorkitemList.add(mainWorkitem);
                    }
                }
            }
        }
        return cardIdSet;
    }

    /**
     * 异常
     *
     * @param mainBacklogList
     * @param mainWorkitemList
     * 正常应该是：已关闭或者已完成和主数据
     * 不正常：不为已关闭和已完成，并且没有主异常待办
     *
     */
    @Override
    public void createAbnormalExcludeActivity(List<PtmBacklog> mainBacklogList, List<BpmActivityWorkitem> mainWorkitemList) {
        for (BpmActivityWorkitem bpmActivityWorkitem : mainWorkitemList) {
            // A state between COMPLETED and CLOSED inclusive counts as finished and needs no
            // exception item.
            if(bpmActivityWorkitem.getState()>= ActivityState.COMPLETED.getValue() && bpmActivityWorkitem.getState()<=ActivityState.CLOSED.getValue()){
                continue;
            } else {
                // An open exception workitem (state below 3, uniformity type) already pointing at
                // this item means one exists, so the item is skipped; this keeps repeated runs
                // from inserting duplicates.
                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("source_workitem_id",bpmActivityWorkitem.getId());
                queryWrapper.lt("state", 3);
                queryWrapper.eq("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
                List<BpmActivityWorkitem> exceptionWorkitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
                if(exceptionWorkitemList.size()>0){
                    continue;
                }
                // The new exception item copies step, performer and target tenant from the main
                // item, links back via sourceWorkitemId, starts at state 0 and gets a snowflake id
                // plus a workitemId made from a random UUID with its 4 dashes removed, leaving 32
                // lowercase characters.
                BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                        .id(SnowflakeIdWorker.getInstance().newId())
                        .activityStepId(bpmActivityWorkitem.getActivityStepId())
                        .createTime(LocalDateTime.now())
                        .performerId(bpmActivityWorkitem.getPerformerId())
                        .performerName(bpmActivityWorkitem.getPerformerName())
                        .workitemId(UUID.randomUUID().toString().replace("-", "").toLowerCase())
                        .performerType(0)
                        .state(0)
                        .type(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE)
                        .sourceWorkitemId(bpmActivityWorkitem.getId())
                        .targetTenantId(bpmActivityWorkitem.getTargetTenantId())
                        .build();
                bpmActivityWorkitemMapper.insert(workitem);
            }
        }
    }

    public List queryCardListByBk(AuthoredUser authoredUser,UniformityDataQueryReqDTO uniformityDataQueryReqDTO, List<Map> cardList){
        log.info("[queryCardListByBk], cardList: {}, authoredUser: {}", JsonUtils.objectToString(cardList), JsonUtils.objectToString(authoredUser));
        // Empty or null cardList returns at once; otherwise each card's cardId is turned into a
        // string and parsed, so numbers and numeric strings both work, but a missing cardId
        // becomes "null" and makes parseLong throw NumberFormatException.
        if(CollectionUtils.isEmpty(cardList)){
            return Collections.emptyList();
        }
        // 获取卡片id
        Set<Long> cardIdSet = cardList.stream().map(card -> String.valueOf(card.get("cardId")))
                .map(Long::parseLong).collect(Collectors.toSet());
        List<BacklogBO> workItemList = new ArrayList<>();
        // Key 2 holds the main task id; when the request cardId is null or no record is found the
        // map is empty, so the else branch runs with a null process serial number.
        Map<Integer, Long> mainProjectIdAndEngineTypeMap = queryMainProjectIdByWorkItemId(uniformityDataQueryReqDTO.getCardId());
        if(null != mainProjectIdAndEngineTypeMap.get(2)){
            workItemList.addAll(bpmBacklogQueryService.queryNotPtmWorkItemListByIdAndMainProjectId(authoredUser.getTenantId(), mainProjectIdAndEngineTypeMap.get(2), cardIdSet));
        }else{
            workItemList.addAll(bpmBacklogQueryService.queryWorkItemListByIdAndProcessSerialNumber(authoredUser.getTenantId(), null, cardIdSet));
        }
        log.info("[queryCardListByBk], workItemList: {}", JsonUtils.objectToString(workItemList));
        if(CollectionUtils.isEmpty(workItemList)){
            return Collections.emptyList();
        }
        // Result rows are built from the original cardList matched against the fetched workitems.
        return buildQueryCardListByBkResult(authoredUser,cardList,workItemList);
    }

    /**
     * Only key 2 is ever filled, with the record's mainTaskId cast to Long; any other outcome
     * returns an empty map.
     */
    private Map<Integer,Long> queryMainProjectIdByWorkItemId(Long workItemId) {
        Map<Integer, Long> result = new HashMap<>();
        // 待办id为空返回
        if(null == workItemId){
            return result;
        }
        Map notPtmBacklogRecord = bpmBacklogQueryService.queryMainProjectIdByWorkItemId(workItemId);
        if (MapUtils.isNotEmpty(notPtmBacklogRecord)) {
            result.put(2, (Long) notPtmBacklogRecord.get("mainTaskId"));
            return result;
        }
        return result;
    }

    /**
     * 根据workitemId查询对应的businessKey
     */
    public List<Map> selectBusinessKeyByWorkitemId(String collectionName, List<Long> workitemIdList) {
        // Matches documents of type "workitem" whose cardId is in the list and projects only bk
        // and cardId, dropping _id.
        Query query = Query.query(Criteria.where("type").is("workitem").and("cardId").in(workitemIdList));
        query.fields().include("bk").include("cardId").exclude("_id");
        return mongodbService.query(collectionName, query);
    }

    /**
     * 根据参数批量导入缺少bk的workitem
     */
    public List<Long> insertLackDataByParam(AuthoredUser authoredUser, Map<String,Object> paramMap) {
        // No parameters or no tenant id returns an empty list without querying.
        if(paramMap == null || paramMap.size() == 0 || StringUtil.isEmpty(authoredUser.getTenantId())){
            return new ArrayList<>();
        }
        // Each row is a map read later by the keys id, tmActivityId, bpmData and businessUnit.
        List<Map<String,Object>> workitemList = bpmActivityWorkitemMapper.selectWorkitemByParam(paramMap);
        if(org.springframework.util.CollectionUtils.isEmpty(workitemList)){
            return new ArrayList<>();
        }
        return insertWorkitemBk(authoredUser,workitemList);
    }

    /**
     * Returns ids of workitems whose parsing or bk insertion threw; items skipped for a null
     * bpmData are not reported.
     */
    private List<Long> insertWorkitemBk(AuthoredUser authoredUser, List<Map<String,Object>> workitemList){
        List<Long> errorWorkitem = new ArrayList<>();
        List<Long> workitemIdList = new ArrayList<>();
        Map<Long,Map<String,Object>> workitemMap = new HashMap<>();
        for(Map<String,Object> workitemData : workitemList){
            // Going through toString lets the id column arrive as any numeric type or as a string.
            Long id = Long.valueOf(workitemData.get("id").toString());
            workitemIdList.add(id);
            workitemMap.put(id,workitemData);
        }
        //查出已解析的workitem数据
        List<Map> dataList = selectBusinessKeyByWorkitemId(authoredUser.getTenantId(), workitemIdList);
        if(!org.springframework.util.CollectionUtils.isEmpty(dataList)){
            for(Map bkData : dataList){
                Long workitemId = Long.valueOf(bkData.get("cardId").toString());
                // workitemId is a Long, so List.remove(Object) is chosen rather than remove(int
                // index); this drops items that already have a bk document.
                workitemIdList.remove(workitemId);
            }
        }
        for(Long workitemId : workitemIdList){
            try {
                Map<String,Object> workitemData = workitemMap.get(workitemId);
                // A missing tmActivityId throws NullPointerException here, which the catch records
                // as an error for this id.
                String tmActivityId = workitemData.get("tmActivityId").toString();
                Object data = workitemData.get("bpmData");
                // No process data means nothing to parse, so the item is skipped without being
                // reported.
                if(data == null){
                    continue;
                }
                // Serialising to a JSON string first lets bpmData of any type become a JSONObject.
                JSONObject bpmData = JSONObject.fromObject(JsonUtils.objectToString(data));
                ActivityUniformityMqDTO activityDataUniformityMqDTO = new ActivityUniformityMqDTO();
                activityDataUniformityMqDTO.setTenantId(authoredUser.getTenantId());
                activityDataUniformityMqDTO.setActivityTemplateId(tmActivityId);
                activityDataUniformityMqDTO.setType("workitem");
                DataUniformityMqDTO dataUniformityMqDTO = new DataUniformityMqDTO();
                dataUniformityMqDTO.setProcessVar(bpmData);
                if(workitemData.get("businessUnit") != null){
                    dataUniformityMqDTO.setBusinessUnit(JSONObject.fromObject(workitemData.get("businessUnit")));
                }
                activityDataUniformityMqDTO.setMessageData(dataUniformityMqDTO);
                // The message carries tenant, activity template id, type "workitem", process
                // variables and optional business unit, wrapped in a TaskEvent for iParser.
                TaskEvent taskEvent = new TaskEvent(JSONObject.fromObject(activityDataUniformityMqDTO));
                List<ParserBo> parserBoList = iParser.parse(taskEvent,authoredUser);
                if(!CollectionUtils.isEmpty(parserBoList)){
                    List<JSONObject> bkList = new ArrayList<>();
                    for(ParserBo parserBo : parserBoList){
                        bkList.add(parserBo.getBkInfo());
                    }
                    businessKeyService.insertBkTaskActivity(parserBoList,workitemId,authoredUser.getTenantId(),"workitem");
                }
            }catch (Exception e){
                errorWorkitem.add(workitemId);
            }
        }
        return errorWorkitem;
    }
    /**
     * 查询数据统一异常待办
     */
    public Long queryDataUniformifyTask(Long backlogId) {
        // Looks first for an open uniformity exception workitem (state below 3) sourced from
        // backlogId, then for an unclosed uniformity PTM backlog sourced from it; returns the
        // first match's id, or 0L when neither table has one.
        log.info("[queryDataUniformifyTask], backlogId: {}", backlogId);
        Long exceptionBacklog = 0L;
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("source_workitem_id",backlogId);
        queryWrapper.lt("state", 3);
        queryWrapper.eq("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
        List<BpmActivityWorkitem> exceptionWorkitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
        if(exceptionWorkitemList.size()>0){
            exceptionBacklog = exceptionWorkitemList.get(0).getId();
        }else {
            QueryWrapper queryWrapper1 = new QueryWrapper();
            queryWrapper1.eq("source_backlog_id",backlogId);
            queryWrapper1.eq("closed", 0);
            queryWrapper1.eq("type", GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE);
            List<PtmBacklog> exceptionBacklogList = ptmBacklogMapper.selectList(queryWrapper1);
            if(exceptionBacklogList.size()>0){
                exceptionBacklog = exceptionBacklogList.get(0).getBacklogId();
            }
        }
        return exceptionBacklog;
    }

    /**
     * The tenant id names the collection; an empty or null id list returns an empty list without
     * querying, otherwise every document whose cardId is in the list is returned with all fields.
     */
    public List<Map> queryDataUniformifyTaskSubmitData(AuthoredUser authoredUser, List<Long> backlogIds) {
        String collection = authoredUser.getTenantId();
        if (CollectionUtils.isEmpty(backlogIds)){
            return new ArrayList<>();
        }
        Query query = Query.query(Criteria.where("cardId").in(backlogIds));
        return mongodbService.query(collection,query);
    }
}
