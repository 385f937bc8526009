/*
 * Serves work-item (backlog) reads for the BPM flow, looking first in local BPM and backlog tables
 * and falling back to the PTM transform services or the PTM remote service when nothing local is
 * found. Read-count updates, closed-state checks, single lookups and countersign lookups all
 * follow this local-then-PTM order. Project-card queries are also throttled per user, tenant and
 * card through a Redis counter, whose limits can be overridden by a Redis config value. Results
 * for callers are mostly flattened into maps keyed by "backlogId", "workItemId", "performerId" and
 * "projectId".
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * BPM待办
 */
@Service
public class BpmBacklogService {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private PtmService ptmService;

    /**
     * Holds both the per-request throttle counters and the shared throttle config value read by
     * queryByProjectCardId.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * 根据id获取待办信息
     * @param backlogId 待办id
     * @return 待办信息
     */
    public Backlog getById(long backlogId) {
        return backlogMapper.selectById(backlogId);
    }

    /**
     * 获知待办
     * @param workitemId 待办id
     * @return 更新条数
     */
    public int readCount(long workitemId, AuthoredUser user) {
        // The id is tried against three stores in turn: the backlog table, then the BPM work item
        // table, then PTM.
        Backlog backlog = backlogMapper.selectById(workitemId);
        // 无Backlog记录
        if (backlog == null) {
            // Without a backlog row the same id is treated as a BPM work item id.
            BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
            //查询到BPM待办信息则不再查询TPM待办，获知时可直接处理
            if (workitem != null) {
                workitem.setReadCount(workitem.getReadCount() + 1);
                bpmActivityWorkitemMapper.updateById(workitem);
            } else {
                // Neither local store knows the id, so the increment is delegated to PTM.
                ptmTransformService.increaseBacklogReadCount(workitemId);
            }
            // Both fallback paths report 0, so a caller cannot tell a fallback update from a
            // missing backlog row by the return value alone.
            return 0;
        }
        // Read-modify-write of the counter: two concurrent calls can both read N and both write
        // N+1.
        backlog.setReadCount(backlog.getReadCount() + 1);
        return backlogMapper.updateById(backlog);
    }


    /**
     * 获取待办是否关闭
     * @param workItemIdList 待办id列表
     * @return 是否关闭
     */
    public List<BacklogStateBO> isBacklogClosed(List<Long> workItemIdList) {
        // PTM is consulted only when the BPM query returns no rows at all; if some ids match in
        // BPM, ids missing there are not looked up in PTM.
        List<BacklogStateBO> result = bpmActivityWorkitemMapper.selectWorkItemState(workItemIdList);
        if (CollectionUtils.isEmpty(result)) {
            result = ptmBacklogTransformService.isBacklogClosed(workItemIdList);
        }
        return result;
    }

    /**
     * BPM通过id获取待办信息
     * @param bpmWorkItemId 待办id
     * @return 待办信息
     */
    public BpmActivityWorkitem getBpmWorkItemById(long bpmWorkItemId) {
        BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectById(bpmWorkItemId);
        if (null == bpmActivityWorkitem) {
            // Returns whatever PTM translates for the id, which may itself be null.
            bpmActivityWorkitem = ptmTransformService.translateWorkitemByWorkItemId(bpmWorkItemId);
        }
        return bpmActivityWorkitem;
    }

    /**
     * 加签待办查询被加签节点信息
     * @param workItemId 加签待办id
     * @return 加签待办信息
     */
    public BpmActivityWorkitem getReapprovalInfoById(long workItemId) {
        // Looks up the countersigned node behind this work item locally; PTM is the fallback when
        // nothing is found.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectReapprovalInfoById(workItemId);
        if(workitem == null){
            workitem = commonPtmTransformService.getReapprovalInfoById(workItemId);
        }

        return workitem;
    }

    /**
     * 查询同批次所有待办
     * @param groupId 分组id
     * @return 待办列表
     */
    public List queryBacklogListByGroupId(Long groupId) {
        //查询同批次的id
        if (0>= groupId){
            return Collections.emptyList();
        }
        // The incoming groupId is really a work item id; its row supplies the actual group id.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(groupId);
        if (null == workitem){
            return Collections.emptyList();
        }
        // Example: work item 15 with groupId 10 queries group 10; work item 10 with a null or
        // non-positive groupId queries group 10 using its own id.
        groupId = null !=workitem.getGroupId()&& workitem.getGroupId() > 0 ? workitem.getGroupId() : groupId;
        // No PTM fallback here: a group unknown to the BPM tables yields an empty list.
        List<ActivityDataBO> activityDataList = bpmActivityWorkitemMapper.getActivityDataByGroudId(groupId);
        List resultList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(activityDataList)){
            for (ActivityDataBO activityData : activityDataList) {
                Map backlogData = new HashMap<>();
                backlogData.put("backlogId", activityData.getBacklogId());
                backlogData.put("workItemId", activityData.getWorkItemId());
                resultList.add(backlogData);
            }
        }
        return resultList;
    }

    public List<Map<String,Object>> queryByProjectCardId(String userId,String tenantId, Long projectCardId) {
        // The counter key is scoped per user, tenant and project card, so each combination has its
        // own window.
        String key = "atmc:query:project:limit:"+userId+":"+tenantId+":"+projectCardId;
        String limitConfigKey = "atmc:query:project:limit:config";
        // Config format is "count-seconds", e.g. "30-60" allows 30 calls per 60 seconds; defaults
        // are 20 calls per 120 seconds.
        String configVal = stringRedisTemplate.opsForValue().get(limitConfigKey);
        long limitCount = 20;
        long limitTime = 120;
        if(!StringUtils.isEmpty(configVal)){
            String[] arrs = configVal.split("-");
            try{
                limitCount = Long.parseLong(arrs[0]);
                limitTime = Long.parseLong(arrs[1]);
            }catch (Exception e){
                limitCount = 20;
                limitTime = 120;
            }
        }
        // Throttled callers get an empty list, the same result as a card with no backlogs.
        if(isLimitRequest(key,limitCount,limitTime)){
            return Collections.emptyList();
        }
        // Local backlog rows take priority; PTM is queried only if none exist for this card and
        // tenant.
        List<Backlog> retList = backlogMapper.queryByProjectCardId(projectCardId,tenantId);
        if(null!=retList && !retList.isEmpty()) {
            return convertBackLogForCustom(retList);
        }else {
            List<Long> projectParam = new ArrayList<>();
            projectParam.add(projectCardId);
            List<PtmProjectCardItemDTO> list = ptmService.queryProjectCardListByProjectCardId(projectParam,null);
            if(null!=list && !list.isEmpty()){
                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("project_card_id",projectCardId);
                // Counts local PTM backlog rows for the card as a completeness check on the remote
                // result.
                int count = ptmBacklogMapper.selectCount(queryWrapper);
                // Example: PTM returns 3 card items but only 2 local rows exist, so an empty list
                // is returned instead of the remote data.
                if(count<list.size()) {
                    return Collections.emptyList();
                }
                return convertPTMBackLogForCustom(list);
            }
        }
        return Collections.emptyList();
    }

    private List<Map<String, Object>> convertBackLogForCustom(List<Backlog> initList) {
        List<Map<String, Object>> retList = new ArrayList<>();
        for (Backlog backlog : initList) {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("backlogId", backlog.getId());
            retMap.put("performerId", backlog.getPerformerId());
            retMap.put("projectId", backlog.getProjectId());
            retList.add(retMap);
        }
        return retList;
    }

    /**
     * Flattens every backlog under every returned card into one list; cards with a null or empty
     * backlog list add nothing.
     */
    private List<Map<String, Object>> convertPTMBackLogForCustom(List<PtmProjectCardItemDTO> list) {
        List<Map<String, Object>> retList = new ArrayList<>();
        for (PtmProjectCardItemDTO tempProject : list){
           List<PtmBacklogRecordDTO> backlogs = tempProject.getBacklogs();
           if(null!=backlogs && !backlogs.isEmpty()){
               for (PtmBacklogRecordDTO ptmBacklog : backlogs){
                   Map<String, Object> retMap = new HashMap<>();
                   retMap.put("backlogId", ptmBacklog.getId());
                   retMap.put("performerId", ptmBacklog.getPerformerId());
                   retMap.put("projectId", ptmBacklog.getProjectId());
                   retList.add(retMap);
               }
           }
        }
        return retList;
    }

    /**
     * Fixed-window counter: the first increment starts a window of limitTime seconds, and later
     * increments in that window only count.
     */
    private boolean isLimitRequest(String redisKey,Long limitCount,Long limitTime) {
        Long incVal = stringRedisTemplate.opsForValue().increment(redisKey);
        // No value from INCR (for example inside a Redis pipeline or transaction) is treated as
        // not limited.
        if(incVal==null){
            return false;
        }
        // Sets the TTL only on the first hit; later hits reuse the same expiry, so the key resets
        // when the window ends.
        if (incVal == 1) {
            stringRedisTemplate.opsForValue().set(redisKey, "1", limitTime, TimeUnit.SECONDS);
        }
        // Example with the defaults: calls 1 to 20 pass, and the 21st within 120 seconds returns
        // true.
        return incVal > limitCount;
    }

    /**
     * 根据待办id查询名称
     * @param workItemIdList 待办id列表
     * @param ptmBacklogIdList ptm待办id列表
     * @return 待办id与名称的映射
     */
    public Map<String, String> queryNameById(List<String> workItemIdList, List<String> ptmBacklogIdList) {
        // Returns an immutable empty map when no work item ids are given.
        if (CollectionUtils.isEmpty(workItemIdList)) {
            return Collections.emptyMap();
        }
        List<Map<String, String>> queryResultList = bpmActivityWorkitemMapper.queryNameById(workItemIdList);
        Map<String, String> workItemIdNameMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(queryResultList)) {
            for (Map<String, String> queryResult : queryResultList) {
                // Each row is expected to hold "id" and "name" columns; a repeated id keeps the
                // last name seen.
                workItemIdNameMap.put(queryResult.get("id"), queryResult.get("name"));
            }
        }
        return workItemIdNameMap;
    }

    private String parseTaskDefName(String taskDefName) {
        if (!StringUtils.hasText(taskDefName)) {
            return taskDefName;
        }
        try {
            // Expects a JSON object mapping locale strings such as "zh_CN" to names; the current
            // request locale picks the entry.
            Map<String, String> map = JsonUtils.jsonToObject(taskDefName, new TypeReference<Map<String, String>>() {});
            // A locale with no entry yields null, while non-JSON text is returned unchanged by the
            // catch below.
            return map.get(LocaleContextHolder.getLocale().toString());
        } catch (Exception ex) {
            return taskDefName;
        }
    }
}
