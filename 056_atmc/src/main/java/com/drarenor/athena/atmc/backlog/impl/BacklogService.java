/*
 * Serves backlog (to-do) lookups by delegating to database mappers, transform services and a
 * remote PTM client, then reshaping the results into small maps of ids. Project-card queries first
 * pass a Redis counter that refuses a caller after a configured number of requests per time
 * window. They return data only when the local ptm backlog table already holds at least as many
 * rows as the remote call returned cards. The task-card list runs two independent queries on the
 * injected thread pool and concatenates their results. Private helpers store task cards as JSON
 * strings in a Redis list and take a Redis set-if-absent lock with bounded retries.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPool;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;

/**
 * 代办实体类业务服务.
 *
 */
@Service
public class BacklogService {

    private static final Logger log = LoggerFactory.getLogger(BacklogService.class);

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

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Raw-typed template used for the task-card JSON list and for the lock key; its values are
     * read back as String.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;


    /**
     * Supplies the first half of the combined task-card list in getBacklogList.
     */
    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogAbstractService;

    /**
     * Supplies the second half of the combined task-card list, appended after the BPM results.
     */
    @Autowired
    private TodoBacklogQueryService backlogCardQueryService;

    @Autowired
    private ConfigService configService;

    @Autowired
    private BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;

    /**
     * Pool on which both task-card queries run concurrently; the calling thread blocks until both
     * finish.
     */
    @Autowired
    DynamicThreadPool taskExecutor;

    /**
     * Returns null when no row has this primary key, as MyBatis-Plus selectById does.
     */
    public Backlog getById(long backlogId){
        return backlogMapper.selectById(backlogId);
    }

    /**
     * 根据workitemId 增加阅读数
     *
     * @param workitemId
     * @param user
     * @return
     */
    public int readCount(long workitemId, AuthoredUser user) {
        // Only the workitem id is passed on; the user argument is not read, and the constant 0
        // returned below is not the new count.
        ptmTransformService.increaseBacklogReadCount(workitemId);
        return 0;
    }

    /**
     * 判断代办是否已经关闭
     *
     * @param workItemIdList
     * @return
     */
    public List<BacklogStateBO> isBacklogClosed(List<Long> workItemIdList){
        return ptmBacklogTransformService.isBacklogClosed(workItemIdList);
    }

    /**
     * 根据WorkItemId查询代办信息
     *
     * @param bpmWorkItemId
     * @return
     */
    public BpmActivityWorkitem getBpmWorkItemById(long bpmWorkItemId) {
        return ptmTransformService.translateWorkitemByWorkItemId( bpmWorkItemId );
    }

    /**
     * 根据WorkItemId查询BPM重审返回信息
     *
     * @param workItemId
     * @return
     */
    public BpmActivityWorkitem getReapprovalInfoById(long workItemId) {
        return commonPtmTransformService.getReapprovalInfoById(workItemId);
    }

    /**
     * 根据GroupId查询代办集合
     *
     * @param groupId
     * @return
     */
    public List queryBacklogListByGroupId(Long groupId) {
        //判断groupId是否存在
        if (0 >= groupId) {
            // Non-positive ids end here before any query; a null groupId fails with a
            // NullPointerException when it is unboxed for the comparison above.
            return Collections.emptyList();
        }
        //查询出 groupId 对应的 BpmActivityWorkitem
        BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectById(groupId);
        //判断 BpmActivityWorkitem 是否存在
        if (null == bpmActivityWorkitem) {
            return Collections.emptyList();
        }
        //此 BpmActivityWorkitem 的 groupId 为空或不大于0时，使用传入的 groupId
        Long realGroupId = null != bpmActivityWorkitem.getGroupId() && bpmActivityWorkitem.getGroupId() > 0
                ? bpmActivityWorkitem.getGroupId() : groupId;
        //查询 realGroupId 下的所有 ActivityData
        List<ActivityDataBO> activityDataBOList = bpmActivityWorkitemMapper.getActivityDataByGroudId(realGroupId);
        // Example: if workitem 42 has groupId 0 or null, activity data is fetched for group 42; if
        // it has groupId 7, it is fetched for group 7. Each ActivityDataBO then becomes a map with
        // only backlogId and workItemId.
        List<Map<String, Object>> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(activityDataBOList)) {
            //对 List<ActivityDataBO> 进行转换
            for (ActivityDataBO bo : activityDataBOList) {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("backlogId", bo.getBacklogId());
                retMap.put("workItemId", bo.getWorkItemId());
                result.add(retMap);
            }
        }
        // A mutable ArrayList is returned here, even when empty, whereas the early exits return
        // the immutable Collections.emptyList.
        return result;
    }
    /**
     * 通过项目ID来查询相关代办
     *
     * @param userId      用户ID
     * @param tenantId    租户编码
     * @param projectCardId 项目ID
     * @return
     */
    public List<Map<String, Object>> queryByProjectCardId(String userId,String tenantId,Long projectCardId) {
        //缓存key
        String key = "atmc:query:project:limit:"+userId+":"+tenantId+":"+projectCardId;
        // Shared config in the form count-seconds; for example "50-60" allows 50 calls per 60
        // seconds for each user, tenant and project-card key built above.
        String configKey = "atmc:query:project:limit:config";
        //读取配置
        String configVal = stringRedisTemplate.opsForValue().get(configKey);
        // Defaults when the config key is missing or blank: 20 calls per 120 seconds.
        Long limitCount = 20L;
        Long limitTime = 120L;
        if(!StringUtils.isEmpty(configVal)){
            String[] arrs = configVal.split("-");
            // A value without a dash fails on arrs[1], and a non-numeric part fails to parse; the
            // catch resets both numbers, so a count parsed before the failure does not survive.
            try {
                limitCount = Long.parseLong(arrs[0]);
                limitTime = Long.parseLong(arrs[1]);
            }catch (Exception e){
                limitCount = 20L;
                limitTime = 120L;
            }
        }

        // The counter is raised before the remote call, so every request counts toward the limit.
        // A refused request gets the same empty list as a project with no data.
        boolean limit = isLimitRequest(key,limitCount,limitTime);
        if(limit){
            return Collections.emptyList();
        }

        List<Long> projectParam = new ArrayList<>();
        projectParam.add(projectCardId);
        //通过projectCardId来获取相关数据
        List<PtmProjectCardItemDTO> list = ptmService.queryProjectCardListByProjectCardId(projectParam,null);
        if(null==list || list.isEmpty()){
           return Collections.emptyList();
        }
        //本地已同步的代办数不少于查询结果数时才返回
        QueryWrapper wrapper = new QueryWrapper();
        wrapper.eq("project_card_id",projectCardId);
        // Counts local ptm backlog rows for this project card, as a check that synchronisation has
        // caught up.
        int totalCount = ptmBacklogMapper.selectCount(wrapper);
        // Compares local rows with the number of cards returned, not with the backlog records
        // inside them; for example, 3 local rows and 2 cards pass even if those cards hold 5
        // backlogs.
        if(totalCount>=list.size()){
            return convertPTMBackLogForCustom(list);
        }
        // Fewer local rows than remote cards yields an empty list rather than partial data.
        return Collections.emptyList();
    }

    /**
     * 属性转换
     * @param initList
     * @return
     */
    private List<Map<String,Object>> convertBackLogForCustom(List<Backlog> initList){
        // Maps Backlog entities to the same three keys used for PTM records, so both sources have
        // one output shape.
        List<Map<String,Object>> retList = new ArrayList<>();
        for(Backlog backlog : initList){
            Map<String,Object> retMap = new HashMap<>();
            retMap.put("backlogId",backlog.getId());
            retMap.put("performerId",backlog.getPerformerId());
            retMap.put("projectId",backlog.getProjectId());
            retList.add(retMap);
        }
        return retList;
    }

    /**
     * Flattens the backlog records of every card into one list and skips cards whose backlogs are
     * null or empty; cards holding 2 and 0 backlogs yield 2 maps.
     */
    private List<Map<String,Object>> convertPTMBackLogForCustom(List<PtmProjectCardItemDTO> list){
        List<Map<String,Object>> retList = new ArrayList<>();
        for (PtmProjectCardItemDTO tempProject : list){
            List<PtmBacklogRecordDTO> backlogs = tempProject.getBacklogs();
            if(null == backlogs || backlogs.isEmpty()){
               continue;
            }
            for(PtmBacklogRecordDTO ptmBacklog : backlogs){
                Map<String,Object> retMap = new HashMap<>();
                retMap.put("backlogId",ptmBacklog.getId());
                retMap.put("performerId",ptmBacklog.getPerformerId());
                retMap.put("projectId",ptmBacklog.getProjectId());
                retList.add(retMap);
            }
        }
        return retList;
    }

    /**
     * 判断请求：限定某个key get请求slidingWindowInSeconds秒内最多有slidingWindowMaxTime次get请求
     * @param key 缓存key
     * @param slidingWindowMaxTime 最多窗口请求数
     * @param slidingWindowInSeconds 窗口时间 秒
     * @return
     */
    private boolean isLimitRequest(String key, Long slidingWindowMaxTime, Long slidingWindowInSeconds){
        //1:自增
        Long currentTime = stringRedisTemplate.opsForValue().increment(key);
        // A null count from increment is treated as allowed, so the request goes through
        // unlimited.
        if(currentTime == null){
            return false;
        }
        //2:设置过期时间
        if(currentTime==1){
            // Only the first increment sets the expiry, so the window starts at the first call and
            // is not extended by later ones; writing "1" matches the counter value at that moment.
            stringRedisTemplate.opsForValue().set(key,"1",slidingWindowInSeconds, TimeUnit.SECONDS);
        }
        // With a maximum of 20, calls 1 to 20 pass and call 21 onward is refused until the key
        // expires and the count restarts at 1.
        return currentTime > slidingWindowMaxTime;
    }

    /**
     * 根据ptm代办ID批量查询名称
     *
     * @param workItemIdList
     * @param ptmBacklogIdList
     * @return
     */
    public Map<String, String> queryNameById(List<String> workItemIdList,List<String> ptmBacklogIdList) {
        // An empty map is returned only when both lists are empty.
        if(CollectionUtils.isEmpty(workItemIdList) && CollectionUtils.isEmpty(ptmBacklogIdList)){
            return Collections.emptyMap();
        }
        Map<String,String> workItemIdNameMap = new HashMap<>();
        // Names are resolved only from ptmBacklogIdList; workItemIdList affects nothing but the
        // check above, so a call with only work item ids returns an empty mutable map.
        if(CollectionUtils.isNotEmpty(ptmBacklogIdList)){
            //通过ptmId获取名称
            List<Long> ptmBacklogIds = ptmBacklogIdList.stream().map(item -> Long.parseLong(item)).collect(Collectors.toList());
            List<PtmBacklogItemBO> ptmBacklogItemBOS = ptmService.getBacklogByBacklogIds(ptmBacklogIds);
            if(CollectionUtils.isNotEmpty(ptmBacklogItemBOS)){
                for(PtmBacklogItemBO ptmBacklogItemBO : ptmBacklogItemBOS){
                    // Keys are backlog ids as strings; if a backlog id repeats, the later entry
                    // overwrites the earlier one.
                    workItemIdNameMap.put(String.valueOf(ptmBacklogItemBO.getBacklogId()),parseTaskDefName(ptmBacklogItemBO.getTaskDefName()));
                }
            }
        }
        return workItemIdNameMap;
    }

    private String parseTaskDefName(String taskDefName){
        // Null, empty or whitespace-only names are returned unchanged without parsing.
        if(!StringUtils.hasText(taskDefName)){
            return taskDefName;
        }
        try{
            // The name is read as a JSON object keyed by locale, and the current locale's toString
            // (such as zh_CN) selects the entry, giving null when that locale is absent. Text that
            // does not parse this way falls to the catch and is returned as is.
            Map<String,String> map = JsonUtils.jsonToObject(taskDefName,new TypeReference<Map<String, String>>() {});
            String local = LocaleContextHolder.getLocale().toString();
            return map.get(local);
        }catch (Exception ex){
            return taskDefName;
        }
    }

    /**
     * 获取初始化数据
     * @param user
     * @param clientId
     * @return
     */
    public List<TaskCardDTO> getBacklogListWithCache(AuthoredUser user, String clientId){
        List<TaskCardDTO> backlogList = null;
        // No cache is read or written on this path; the list comes straight from getBacklogList.
        backlogList = getBacklogList(user, clientId);

        //返回
        return backlogList;
    }

    /**
     * 查询最新数据
     * @param user
     * @param clientId
     * @return
     */
    private List<TaskCardDTO> getBacklogList(AuthoredUser user, String clientId){
        List<TaskCardDTO> allBacklogDTOS = new ArrayList<>();
        try {
            // Each task sets the user into the auth context on its own pool thread before
            // querying, so the downstream query sees this user there.
            CompletableFuture<List<TaskCardDTO>> backlogDTOSFuture = CompletableFuture.supplyAsync(() -> {
                StopWatch stopWatch = new StopWatch();
                stopWatch.start();
                AppAuthContextHolder.getContext().setAuthoredUser(user);
                List<TaskCardDTO> resultList = bpmTodoBacklogAbstractService.getBacklogListByTenantIdAndUserIdAndCode(user, clientId, true);
                stopWatch.stop();
                log.info("首页角标查询耗时-{}:{}", "bpmTodoBacklogAbstractService.getBacklogListByTenantIdAndUserIdAndCode", stopWatch.getTotalTimeSeconds());
                return resultList;
            }, taskExecutor);
            CompletableFuture<List<TaskCardDTO>> ptmBacklogDTOSFuture = CompletableFuture.supplyAsync(() -> {
                StopWatch stopWatch = new StopWatch();
                stopWatch.start();
                AppAuthContextHolder.getContext().setAuthoredUser(user);
                List<TaskCardDTO> resultList = backlogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user, clientId, true);
                stopWatch.stop();
                log.info("首页角标查询耗时-{}:{}", "backlogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode", stopWatch.getTotalTimeSeconds());
                return resultList;
            }, taskExecutor);
            // Waits for both tasks; if either fails, the join throws and the catch below rethrows
            // it wrapped in a RuntimeException, so no partial list is returned.
            CompletableFuture.allOf(backlogDTOSFuture,ptmBacklogDTOSFuture).join();
            // BPM results come first and the card-query results follow; nothing is merged or
            // deduplicated.
            allBacklogDTOS.addAll(backlogDTOSFuture.join());
            allBacklogDTOS.addAll(ptmBacklogDTOSFuture.join());

            return allBacklogDTOS;
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询更详细的数据，如：子节点，子流程数据等
     * @param backlogDTOS
     * @param user
     */
    private void addDataFields(List<TaskCardDTO> backlogDTOS,AuthoredUser user){
        try {
            boolean flag = false;
            // Whitelisted tenants always use the old enrichment. Other tenants use it only when
            // taskOnOff is on, and fall through to V2 when taskOnOffV2 is on.
            if(checkWhiteList(user.getTenantId())){
                flag = true;
                backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS,user);
            }
            if(!checkWhiteList(user.getTenantId())){
                // The config lookup yields a Boolean; a null result fails on unboxing and ends in
                // the catch below.
                Boolean open = configService.operationConfig("true",0,"taskOnOff");
                if(open){
                    flag = true;
                    //走老的数据拼装
                    backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS,user);
                }
            }
            // The flag is still false only for a tenant that is not whitelisted while taskOnOff is
            // off.
            if(!flag){
                Boolean optV2 = configService.operationConfig("true",0,"taskOnOffV2");
                if(optV2){
                    //走新的拼装逻辑
                    backlogBatchQueryBusinessDataService.addDataFieldsV2(backlogDTOS, user, "task-card");
                }
            }

        }catch (Exception e){
            // Failures are only printed, so the caller proceeds with cards that may be partly
            // enriched or not enriched.
            e.printStackTrace();
        }
    }

    /**
     * 判断是否为灰度租户
     *
     * @param tenantId
     * @return
     */
    private Boolean checkWhiteList(String tenantId){
        // Passes the tenant id as the value to test against the taskCardWhiteList config entry.
        return configService.operationConfig(tenantId,0,"taskCardWhiteList");
    }

    /**
     * 从redis中取代办数据
     * @param key
     * @return
     */
    private List<TaskCardDTO> getRedisList(String key){
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        List<TaskCardDTO> resultList = new ArrayList<>();
        // Range 0 to -1 reads the whole list, and each element is parsed from JSON into a
        // TaskCardDTO in stored order.
        List<String> range = redisTemplate.opsForList().range(key, 0, -1);
        for (String value : range) {
            TaskCardDTO taskCard = new Gson().fromJson(value, TaskCardDTO.class);
            resultList.add(taskCard);
        }
        stopWatch.stop();
        log.info("首页角标查询耗时-{}:{}", "getRedisList", stopWatch.getTotalTimeSeconds());
        return resultList;
    }

    /**
     * 保存角标信息到redis
     * @param key
     * @param list
     * @param ttl 过期时间 秒
     */
    private void saveRedisList(String key,List<TaskCardDTO> list,int ttl){
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // Removes only the head element of an existing list before the new cards are pushed.
        if (redisTemplate.opsForList().size(key) > 0) {
            redisTemplate.opsForList().leftPop(key);
        }
        // An empty or null list pushes nothing and leaves the key's expiry as it was.
        if(CollectionUtils.isNotEmpty(list)){
            List<String> collect = list.stream().map(taskCard -> {
                return new Gson().toJson(taskCard, TaskCardDTO.class);
            }).collect(Collectors.toList());
            // leftPushAll puts each element at the head in turn, so the stored order is the
            // reverse of the list; pushing a, b, c stores c, b, a.
            redisTemplate.opsForList().leftPushAll(key,collect);
            //重设过期时间
            redisTemplate.expire(key,ttl,TimeUnit.SECONDS);
        }
        stopWatch.stop();
        log.info("首页角标查询耗时-{}:{}", "saveRedisList", stopWatch.getTotalTimeSeconds());
    }

    /**
     * 获取锁并判断是否超时
     * @param lockKey
     * @param timeoutMillis
     * @param retryIntervalMillis
     * @param maxRetries
     * @return
     */
    private boolean acquireLock(String lockKey, long timeoutMillis, long retryIntervalMillis, int maxRetries) {
        long startTime = System.currentTimeMillis();
        int retryCount = 0;
        // Stops at whichever bound is reached first. With a timeout of 1000 ms, an interval of 200
        // ms and maxRetries of 3, at most 4 attempts run, because retryCount 0 through 3 all
        // satisfy the retry bound.
        while (System.currentTimeMillis() - startTime < timeoutMillis && retryCount <= maxRetries) {
            // The lock key expires after a fixed 30 seconds, independent of timeoutMillis, so a
            // holder that never releases blocks others for no longer than that.
            if (redisTemplate.opsForValue().setIfAbsent(lockKey, "locked",30, TimeUnit.SECONDS)) {
                return true;
            }
            try {
                Thread.sleep(retryIntervalMillis);
                retryCount++;
            } catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping, so callers further up can still see
                // that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while acquiring lock", e);
            }
        }
        return false;
    }

    private void releaseLock(String lockKey) {
        // Deletes the key whatever value it holds.
        redisTemplate.delete(lockKey);
    }
}
