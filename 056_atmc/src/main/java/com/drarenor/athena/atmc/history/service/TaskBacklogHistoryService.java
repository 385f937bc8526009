/*
 * Serves a user's history of finished project cards and backlogs as a page, exports the same
 * filtered set, and bulk-closes main tasks. A page request flows through four steps. First the
 * archive cut-off, tenant, user, date and agent-backlog conditions are written into the caller's
 * paramMap, and name, type, state and defCode filters go into a LambdaQueryWrapper. Next a
 * separate count runs, then ordering is applied and the page is fetched. Each row is then enriched
 * with proxy tokens and agent data, PTM trace data, localized names, an end-of-day deadline, an
 * early/late duration, and child items or merged plan-end range. startDownload reuses the same
 * filter chain on the nested searchInfo map, refuses more than 2000 rows, and may attach a
 * generated archive password before handing off.
 */
package com.drarenor.athena.atmc.history.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.dao.history.TaskBacklogHistoryMapper;
import com.drarenor.athena.atmc.history.model.OldTaskClosedDTO;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.abt.AbtService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAgentPerformerDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardITraceDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardITraceDTO;
import com.drarenor.athena.atmc.http.restful.semc.TddService;
import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigDTO;
import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigVO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmMergeBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.galritor.agile.framework.core.config.JaProperty;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Holds no state of its own besides injected collaborators; the helpers below communicate by
 * mutating the paramMap passed in, so the same map object is both the request and the mapper
 * argument.
 */
@Service
public class TaskBacklogHistoryService {

    private static final Logger log = LoggerFactory.getLogger(TaskBacklogHistoryService.class);

    /**
     * Runs the count, page and child-backlog queries; each call receives both a wrapper and the
     * paramMap, and the map carries values such as tenantId, charge, startTime, endTime,
     * closedTime and agentBacklogIds.
     */
    @Autowired
    private TaskBacklogHistoryMapper historyMapper;
    /**
     * Used to load child tasks by their main_task_id column and to write the closed state onto
     * main tasks.
     */
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BacklogMapper backlogMapper;
    /**
     * Remote PTM calls: completed agent backlogs, card trace records, task records and agent
     * performers.
     */
    @Autowired
    private PtmService ptmService;
    @Autowired
    private PtmTransformService ptmTransformService;
    @Autowired
    private TenantService tenantService;
    /**
     * Supplies the tenant virtual token that replaces any non-empty proxy token on returned rows.
     */
    @Autowired
    private TenantTokenService tenantTokenService;
    @Autowired
    private CommonPtmTransformService commonPtmTransformService;
    @Autowired
    UserService userService;
    @Autowired
    EnvProperties envProperties;
    @Autowired
    private AbtService abtService;
    @Autowired
    private TddService tddService;

    /**
     * Matched case-sensitively against each orderList entry; any other spelling, such as
     * upper-case DESC, only logs an error and adds no ordering for that field.
     */
    public static final String ORDER_TYPE_DESC = "desc";
    public static final String ORDER_TYPE_ASC = "asc";

    /**
     * Reads name, type, state, defCodes, startTime, endTime, page, rows and orderList from
     * paramMap and adds more keys to it, so a map should not be reused across calls. The returned
     * total comes from findHistoryPageCount, not from the page query.
     */
    public IPage<TaskBacklogHistoryDTO> findTaskBacklogH(AuthoredUser user, Map<String, Object> paramMap){
        // 增加是归档的查询条件
        addArchiveParams(paramMap);
        // Only name, type, state and defCodes go into the wrapper; the time window, tenant, charge
        // and agent ids reach the SQL through paramMap once buildQueryCondition has run.
        LambdaQueryWrapper<TaskBacklogHistoryDTO> queryWrapper = buildQueryWrapper(paramMap);
        // 构造查询参数
        buildQueryCondition(user, paramMap);
        // An empty page or rows value falls back to 0 and 10 in buildPage.
        Page<TaskBacklogHistoryDTO> page = buildPage(paramMap);
        // Turns off the pagination plugin's own count, because the total is taken from the
        // explicit count query below.
        page.setSearchCount(false);
        // Runs before ordering is added to the wrapper, so the count query carries no ORDER BY.
        int count = historyMapper.findHistoryPageCount(queryWrapper, paramMap);
        // 构造排序参数
        buildQueryOrderWrapper(queryWrapper, paramMap);
        IPage<TaskBacklogHistoryDTO> pageList = historyMapper.findHistoryPage(queryWrapper, paramMap, page);
        //给项目子卡片增加负责人的proxyToken
        pageList = batchAddProxyInfo(pageList);
        // Set after batchAddProxyInfo so the explicit count is the total the caller sees.
        pageList.setTotal(count);
        // An empty page returns here with its total set, skipping the language lookup and the PTM
        // trace calls.
        if(pageList.getRecords().size() == 0){
            return pageList;
        }

        // 截至日期转换为xxxx-xx-xx 23:59:59格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Used to re-parse the date plus the appended 23:59:59 back into a LocalDateTime.
        DateTimeFormatter formatterTo = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // This user-specific language is applied only to defName; name and backlogTaskName below
        // follow the current request language instead.
        String langName = userService.getUserLangNameByUserId(user.getUserId(), user.getTenantId(), user.getToken());
        //批量填充牵引
        setCardTraceAndState(pageList.getRecords(), user.getUserId());
        // Trace data has already been filled for all records in one batch, so this loop only does
        // per-row work.
        for(TaskBacklogHistoryDTO historyDTO:pageList.getRecords()){
            // 跟随语言
            String taskTargetName = MessageUtils.getMessageByLanguage(historyDTO.getDefName(), langName);
            historyDTO.setDefName(taskTargetName);
            // Moves the deadline to the last second of its own day, so an end time of 10:20 on
            // some day becomes 23:59:59 on that same day; the early/late duration below is
            // measured against this adjusted value.
            String endTimeStr = historyDTO.getEndTime().format(formatter) + " 23:59:59";
            LocalDateTime endTime = LocalDateTime.parse(endTimeStr, formatterTo);
            historyDTO.setEndTime(endTime);

            // 跟随语言 项目卡片名称 | 待办名称 多语言解析语言
            historyDTO.setName(MessageUtils.getMessageByCurrentLanguage(historyDTO.getName()));
            historyDTO.setBacklogTaskName(MessageUtils.getMessageByCurrentLanguage(historyDTO.getBacklogTaskName()));

            String type = historyDTO.getType();
            //计算提前完成/超时完成时间
            historyDTO.setExtraTimeMap(
                        this.getExtraTimeMap(historyDTO.getState(),historyDTO.getClosedTime(),historyDTO.getEndTime()));

            // Type "0" rows are the ones looked up as project cards in setCardTraceAndState, and
            // they get their child items; every other type is handled as a backlog.
            if("0".equals(type)){
                // 关联的任务卡片信息
                dealTaskH(historyDTO);
            }else{
                dealBacklogH(historyDTO);
            }
        }

        return pageList;
    }

    /**
     * Makes at most two PTM calls per page, one per type, instead of one call per row. Rows of
     * types other than "0" and "1" are left untouched.
     */
    private void setCardTraceAndState(List<TaskBacklogHistoryDTO> records, String userId) {
        if(CollectionUtils.isEmpty(records)){
            return;
        }
        // Groups row ids by type, so a page with ids 5 and 7 of type "0" and id 9 of type "1"
        // yields {"0":[5,7], "1":[9]}.
        Map<String, List<Long>> typeToIdsMap = records.stream()
                .collect(Collectors.groupingBy(
                        TaskBacklogHistoryDTO::getType,
                        Collectors.mapping(TaskBacklogHistoryDTO::getId, Collectors.toList())
                ));
        Map<Long, List<PtmProjectCardITraceDTO>> groupedByProjectTrace = new HashMap<>();
        Map<Long, List<PtmTaskCardITraceDTO>> groupedByTaskTrace = new HashMap<>();
        // When a type has no rows the matching map stays empty, so every row of that type later
        // takes the no-trace branch.
        if (CollectionUtils.isNotEmpty(typeToIdsMap.get("0"))) {
            List<PtmProjectCardITraceDTO> projectTrace = ptmService.queryProjectCardTrace(typeToIdsMap.get("0"), userId);
            groupedByProjectTrace = projectTrace.stream()
                    .collect(Collectors.groupingBy(PtmProjectCardITraceDTO::getId));
        }

        if (CollectionUtils.isNotEmpty(typeToIdsMap.get("1"))) {
            List<PtmTaskCardITraceDTO> taskTrace = ptmService.queryTaskCardTrace(typeToIdsMap.get("1"), userId);
            groupedByTaskTrace = taskTrace.stream()
                    .collect(Collectors.groupingBy(PtmTaskCardITraceDTO::getId));
        }
        // When PTM returns several trace entries for one id, only the first is used.
        for(TaskBacklogHistoryDTO historyDTO: records){
            String type = historyDTO.getType();
            Long id = historyDTO.getId();
            if("0".equals(type)){
                if(groupedByProjectTrace.containsKey(id)){
                    PtmProjectCardITraceDTO ptmProjectCardITraceDTO = groupedByProjectTrace.get(id).get(0);
                    updateHistoryDTOForProject(historyDTO, ptmProjectCardITraceDTO);
                }else{
                    // A project card without a trace record gets source state 0.
                    historyDTO.setSourceState(0);
                }
                // Project cards always get direction state 0, whether or not a trace was found.
                historyDTO.setDirectionState(0);
            }else if("1".equals(type)){
                if(groupedByTaskTrace.containsKey(id)){
                    PtmTaskCardITraceDTO ptmTaskCardITraceDTO = groupedByTaskTrace.get(id).get(0);
                    updateHistoryDTOForTask(historyDTO, ptmTaskCardITraceDTO);
                }else{
                    // A backlog without a trace record gets 0 for both states.
                    historyDTO.setSourceState(0);
                    historyDTO.setDirectionState(0);
                }
            }
        }
    }
    /**
     * A null trace type becomes source state 0. Direction state is left to the caller, and
     * createTime is replaced only when the trace carries one.
     */
    private void updateHistoryDTOForProject(TaskBacklogHistoryDTO historyDTO, PtmProjectCardITraceDTO traceDTO) {
        historyDTO.setSourceState(null==traceDTO.getType()?0:traceDTO.getType());
        historyDTO.setOldPerformerId(traceDTO.getOldPerformerId());
        historyDTO.setOldPerformerName(traceDTO.getOldPerformerName());
        historyDTO.setDirectionPerformerId(traceDTO.getDirectionPerformerId());
        historyDTO.setDirectionPerformerName(traceDTO.getDirectionPerformerName());
        if(null!= traceDTO.getCreateTime()){
            historyDTO.setCreateTime(traceDTO.getCreateTime());
        }
    }
    /**
     * Unlike the project variant, source state is copied as-is and may stay null; only a null
     * direction state is mapped to 0.
     */
    private void updateHistoryDTOForTask(TaskBacklogHistoryDTO historyDTO, PtmTaskCardITraceDTO traceDTO) {
        historyDTO.setSourceState(traceDTO.getType());
        historyDTO.setDirectionState(null==traceDTO.getDirectionState()?0:traceDTO.getDirectionState());
        historyDTO.setOldPerformerId(traceDTO.getOldPerformerId());
        historyDTO.setOldPerformerName(traceDTO.getOldPerformerName());
        historyDTO.setDirectionPerformerId(traceDTO.getDirectionPerformerId());
        historyDTO.setDirectionPerformerName(traceDTO.getDirectionPerformerName());
        if(null!= traceDTO.getCreateTime()){
            historyDTO.setCreateTime(traceDTO.getCreateTime());
        }
    }

    /**
     * With no orderList, or an empty one, results are ordered by closedTime descending. Entries
     * are first sorted ascending by their integer "order" value, so the lowest order becomes the
     * primary sort key. For example, [{schema name, asc, order 2}, {schema closedTime, desc, order
     * 1}] produces closedTime desc, then name asc. Unknown schemas or order types are only logged,
     * so a list made only of unknown entries yields no ordering at all.
     */
    private void buildQueryOrderWrapper(LambdaQueryWrapper<TaskBacklogHistoryDTO> queryWrapper, Map<String, Object> paramMap) {
        // 不存在排序字段,默认按照结束日期倒序
        if(!paramMap.containsKey("orderList")){
            queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getClosedTime);
            return;
        }

        // 查询排序字段是否存在,不存在则默认按照结束日期倒序
        List<Map<String, Object>> orderList = (List<Map<String, Object>>)paramMap.get("orderList");
        if(CollectionUtils.isEmpty(orderList)){
            queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getClosedTime);
            return;
        }
        // 排序
        List<Map<String, Object>> newOrderList = orderList.stream()
                .sorted(Comparator.comparing(o1 -> (int)o1.get("order")))
                .collect(Collectors.toList());

        // Each entry must carry "schema", "orderType" and an Integer "order"; a missing key here
        // throws a NullPointerException.
        for(Map<String, Object> order:newOrderList){
            String schema = order.get("schema").toString();
            String orderType = order.get("orderType").toString();
            if("defName".equals(schema)){
                if(ORDER_TYPE_DESC.equals(orderType)){
                    queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getDefName);
                }else if(ORDER_TYPE_ASC.equals(orderType)){
                    queryWrapper.orderByAsc(TaskBacklogHistoryDTO::getDefName);
                }else{
                    log.error("orderType:{} is not exist", orderType);
                }
            }else if("type".equals(schema)){
                if(ORDER_TYPE_DESC.equals(orderType)){
                    queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getType);
                }else if(ORDER_TYPE_ASC.equals(orderType)){
                    queryWrapper.orderByAsc(TaskBacklogHistoryDTO::getType);
                }else{
                    log.error("orderType:{} is not exist", orderType);
                }
            }else if("name".equals(schema)){
                if(ORDER_TYPE_DESC.equals(orderType)){
                    queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getName);
                }else if(ORDER_TYPE_ASC.equals(orderType)){
                    queryWrapper.orderByAsc(TaskBacklogHistoryDTO::getName);
                }else{
                    log.error("orderType:{} is not exist", orderType);
                }
            }else if("closedTime".equals(schema)){
                if(ORDER_TYPE_DESC.equals(orderType)){
                    queryWrapper.orderByDesc(TaskBacklogHistoryDTO::getClosedTime);
                }else if(ORDER_TYPE_ASC.equals(orderType)){
                    queryWrapper.orderByAsc(TaskBacklogHistoryDTO::getClosedTime);
                }else{
                    log.error("orderType:{} is not exist", orderType);
                }
            }else{
                // Only defName, type, name and closedTime are sortable.
                log.error("schema:{} is not support order!", schema);
            }
        }
    }

    /**
     * isProxy is 1 when the row has a non-empty proxyUserId and 0 otherwise.
     */
    private void dealBacklogH(TaskBacklogHistoryDTO historyDTO) {
        int isProxy = StringUtils.isEmpty(historyDTO.getProxyUserId())?0:1;
        historyDTO.setIsProxy(isProxy);
        // 合并待办查询合并待办起、止时间
        if(Objects.equals(historyDTO.getDataFrom(), "PTM") && historyDTO.getMerge()){
            List<Long> backlogIdList = new ArrayList<>();
            backlogIdList.add(historyDTO.getId());
            Map<Long, PtmMergeBacklogBO> ptmMergeBacklogDTOMap = commonPtmTransformService.dealBacklogData(backlogIdList,true);

            if(MapUtils.isNotEmpty(ptmMergeBacklogDTOMap)){
                PtmMergeBacklogBO ptmMergeBacklogBO = ptmMergeBacklogDTOMap.get(historyDTO.getId());
                if(ptmMergeBacklogBO != null){
                    historyDTO.setPlanEndTimeMin(ptmMergeBacklogBO.getPlanEndTimeMin());
                    historyDTO.setPlanEndTimeMax(ptmMergeBacklogBO.getPlanEndTimeMax());
                }
            }
        }
    }

    /**
     * Collects a project card's children into itemTaskList. Each child task with a non-empty
     * remark contributes a {"remark": parsed JSON} map. Each type 1, state 0 history row for those
     * children contributes a localized DTO with its own early/late duration. A remark that is not
     * a JSON object makes JSONObject.fromObject throw, and the exception leaves findTaskBacklogH.
     * The return value is the same instance that was passed in.
     */
    private TaskBacklogHistoryDTO dealTaskH(TaskBacklogHistoryDTO historyDTO) {
        // 根据母任务卡片id查询所有子任务卡片id
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("main_task_id", historyDTO.getId());
        List<Task> taskList = taskMapper.selectByMap(paramMap);
        if (CollectionUtils.isEmpty(taskList)) {
            return historyDTO;
        }
        // Deliberately untyped because it mixes remark maps and history DTOs in one list.
        List itemList = new ArrayList<>();
        // Holds the ids of every child task, including those without a remark, for the backlog
        // lookup below.
        List<Long> itemTaskIds = new ArrayList<>();
        for(Task task: taskList){
            String remark = task.getRemark();
            itemTaskIds.add(task.getId());
            if(!StringUtils.isEmpty(remark)){
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("remark", JSONObject.fromObject(remark));
                itemList.add(msgMap);
            }
        }

        // Uses raw column names rather than lambdas; together with backlogTaskIds these limit the
        // lookup to type 1, state 0 rows of the child tasks.
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("type", 1);
        queryWrapper.eq("state", 0);
        Map<String, Object> historyParamMap = new HashMap<>(2);
        historyParamMap.put("backlogTaskIds", itemTaskIds);
        List<TaskBacklogHistoryDTO> backlogList = historyMapper.findHistoryByParam(queryWrapper, historyParamMap);

        if(CollectionUtils.isNotEmpty(backlogList)){
            for(TaskBacklogHistoryDTO backlog: backlogList){
                backlog.setName(MessageUtils.getMessageByCurrentLanguage(backlog.getName()));
                // Unlike the parent rows, these end times are not moved to 23:59:59 before the
                // duration is computed.
                backlog.setExtraTimeMap(this.getExtraTimeMap(backlog.getState(),backlog.getClosedTime(),backlog.getEndTime()));
                itemList.add(backlog);
            }
        }
        // itemTaskList stays unset when there are no remarks and no matching backlogs.
        if(CollectionUtils.isNotEmpty(itemList)){
            historyDTO.setItemTaskList(itemList);
        }
        return historyDTO;
    }

    /**
     * StringUtils.isEmpty(Object) treats both null and "" as absent, so blank filters add no
     * condition. The keyword is wrapped in and(...), so its five OR'ed LIKE clauses are
     * parenthesised and combine with type, state and defCodes by AND.
     */
    private LambdaQueryWrapper<TaskBacklogHistoryDTO> buildQueryWrapper(Map<String, Object> paramMap) {

        LambdaQueryWrapper<TaskBacklogHistoryDTO>  queryWrapper = new LambdaQueryWrapper<TaskBacklogHistoryDTO>();

        boolean isKeyWordEmpty = StringUtils.isEmpty(paramMap.get("name"));
        String keyWord = isKeyWordEmpty?null: paramMap.get("name").toString();
        if(!isKeyWordEmpty){
            queryWrapper.and(wrapper ->
                    wrapper.like(TaskBacklogHistoryDTO::getName, keyWord)
                    .or().like(TaskBacklogHistoryDTO::getBacklogTaskName, keyWord)
                    .or().like(TaskBacklogHistoryDTO::getSummary, keyWord)
                    .or().like(TaskBacklogHistoryDTO::getHistoryMessage, keyWord)
                    .or().like(TaskBacklogHistoryDTO::getSearchMessage, keyWord)
            );
        }

        if(!StringUtils.isEmpty(paramMap.get("type"))){
            queryWrapper.eq(TaskBacklogHistoryDTO::getType, paramMap.get("type"));
        }

        if(!StringUtils.isEmpty(paramMap.get("state"))){
            queryWrapper.eq(TaskBacklogHistoryDTO::getState, paramMap.get("state"));
        }

        // defCodes must be a Collection; an empty one adds no IN clause.
        if (!CollectionUtils.isEmpty((Collection<?>) paramMap.get("defCodes"))) {
            queryWrapper.in(TaskBacklogHistoryDTO::getDefCode, (Collection<?>) paramMap.get("defCodes"));
        }

        return queryWrapper;
    }

    /**
     * Writes tenantId and charge from the authenticated user, overwriting any caller-supplied
     * values. Date-only bounds become whole-day bounds: a startTime of D becomes "D 00:00:00" and
     * an endTime of D becomes "D 23:59:59". Because the suffixes are appended to the stored value,
     * this must run only once per map.
     */
    private void buildQueryCondition(AuthoredUser user, Map<String, Object> paramMap) {
        paramMap.put("tenantId", user.getTenantId());
        paramMap.put("charge", user.getUserId());
        Object startTimeObj = paramMap.get("startTime");
        if(!StringUtils.isEmpty(startTimeObj)){
            String startTime = startTimeObj + " 00:00:00";
            paramMap.put("startTime", startTime);
        }
        Object endTimeObj = paramMap.get("endTime");

        if(!StringUtils.isEmpty(endTimeObj)){
            String endTime = endTimeObj + " 23:59:59";
            paramMap.put("endTime", endTime);
        }
        //获取完成待办(被代理人身份)
        List<Long> agentBacklogIdList=this.ptmService.getCompleteAgentBacklog(user.getUserId());
        // agentBacklogIds is added only when PTM returns at least one id, so the mapper sees the
        // key absent rather than as an empty list.
        if(!CollectionUtils.isEmpty(agentBacklogIdList)){
            paramMap.put("agentBacklogIds",agentBacklogIdList);
        }
    }

    /**
     * Non-numeric page or rows values throw NumberFormatException from Integer.valueOf.
     */
    private Page<TaskBacklogHistoryDTO> buildPage(Map<String, Object> paramMap) {
        Object pageObj = paramMap.get("page");
        int page = StringUtils.isEmpty(pageObj)?0:Integer.valueOf(pageObj.toString());
        Object rowsObj = paramMap.get("rows");
        int rows = StringUtils.isEmpty(rowsObj)?10:Integer.valueOf(rowsObj.toString());
        return new Page<>(page, rows);
    }

    /**
     * Returns null when either time is missing or the state is neither "0" nor "1". Otherwise the
     * duration runs from endTime to closedTime, so it is positive when the row closed after its
     * deadline. For example, a 23:59:59 deadline closed at 02:00:00 the next day gives 2 hours 1
     * second, which countTimeNum reports as {timeNum 2, type hour}.
     */
    private Map<String,Object> getExtraTimeMap(String state,LocalDateTime closedTime,LocalDateTime endTime) {
        Duration duration = null;
        if(endTime != null && closedTime != null){
            if("0".equals(state)){ //state：0已完成，1已关闭
                duration = Duration.between(endTime,closedTime); //提前完成的天数
            }else if("1".equals(state)){ //超时完成的天数
                // For state "1" the duration runs from the end time to the closed time.
                duration = Duration.between(endTime,closedTime);
            }
            return countTimeNum(duration);
        }
        return countTimeNum(duration);
    }

    /**
     * 提前完成的天数/小时数/分钟数/秒数
     */
    private Map<String,Object> countTimeNum(Duration duration) {
        // A null duration passes through as a null map, so extraTimeMap is null on the DTO.
        if(duration == null){
            return null;
        }
        // Each toX value truncates toward zero, and the branches below pick the largest unit that
        // reaches at least 1; 90 seconds gives minutes = 1, so {timeNum 1, type minute}.
        long days = duration.toDays();
        long hours = duration.toHours();
        long minutes = duration.toMinutes();
        long millis = duration.toMillis();
        Long timeNum = days;
        String type = "day";
        if(days < 1 && hours >= 1){
            timeNum = hours;
            type = "hour";
        }else if(days < 1 && hours < 1 && minutes >= 1){
            timeNum = minutes;
            type = "minute";
        }else if(days < 1 && hours < 1 && minutes < 1 && millis >= 1){
            // Whole seconds are truncated, so 500 ms gives timeNum 0 with type second; an exact
            // zero duration falls through to type day with 0.
            timeNum = millis / 1000;
            type = "second";
        }
        Map<String,Object> resultMap = new HashedMap();
        resultMap.put("timeNum",timeNum);
        resultMap.put("type",type);
        return resultMap;
    }

    /**
     * Every exception, including the one raised when nothing needs closing, is caught and logged
     * at info level, so callers never see a failure. Rows are updated one at a time, so an error
     * part way through leaves the earlier updates applied.
     */
    public void closedMainTask(Map<String, Object> paramMap){

        try{
            List<OldTaskClosedDTO> oldTaskClosedDTOList = historyMapper.findNeedClosedMainTask(paramMap);
            if (CollectionUtils.isEmpty(oldTaskClosedDTOList)) {
                throw new Exception("没有主项目需要关闭");
            }
            for (OldTaskClosedDTO oldTaskClosedDTO: oldTaskClosedDTOList) {
                // A partial entity carrying only the main task id, state 3 and the closed time
                // read from the query result.
                Task closedTask = new Task();
                closedTask.setId(oldTaskClosedDTO.getMainTaskId());
                closedTask.setState(3);
                closedTask.setClosedTime(oldTaskClosedDTO.getMainTaskClosedTime());
                taskMapper.updateById(closedTask);
            }
        } catch (Exception e) {
            log.info("关闭主项目卡失败：{}",e);
        }
    }

    /**
     * Builds the filters from the nested searchInfo map and counts matches without paging or
     * ordering; more than 2000 rows raises a business exception before any encryption work. The
     * count and any generated password are written into the outer paramMap, which is what is sent
     * to the download service.
     */
    public Boolean startDownload(AuthoredUser user, Map<String, Object> paramMap) {
        Map<String, Object> queryMap = buildQueryMap(paramMap);
        addArchiveParams(queryMap);
        LambdaQueryWrapper<TaskBacklogHistoryDTO> queryWrapper = buildQueryWrapper(queryMap);
        // 构造查询参数
        buildQueryCondition(user, queryMap);

        int count = historyMapper.findHistoryPageCount(queryWrapper, queryMap);
        if(count>2000){
            throw ErrorCodeEnum.ATMC_HISTORY_TASK_PROJECT_EXPORT_COUNT_LARGE.getBusinessException(ErrorTypeEnum.BUSINESS);
        }
        paramMap.put("count", count);
        //密码信息
        EncryptedConfigDTO encryptedConfigDTO = new EncryptedConfigDTO();
        encryptedConfigDTO.setPattern("HistoryProjectTask");
        EncryptedConfigVO encryptedConfig = tddService.getEncryptedConfig(encryptedConfigDTO);
        // 获取当前用户的token
        AuthoredUser proxyAuthoredUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
        String token = Objects.nonNull(proxyAuthoredUser) ? proxyAuthoredUser.getToken() : user.getToken();
        // 查询当前用户的员工类型 (0-内部员工，1-外部员工)
        Integer type = userService.queryUserType(user.getUserId(), token);
        // Encryption applies only when the config exists, has status 1, and has both a scene and a
        // scope.
        if (Objects.nonNull(encryptedConfig) &&
                1==encryptedConfig.getStatus() && Objects.nonNull(encryptedConfig.getScene()) && Objects.nonNull(encryptedConfig.getScope())){
            EncryptedConfigVO.Scope scope = encryptedConfig.getScope();
            // A null flag counts as false for both scope flags and the download scene flag.
            Boolean externalEmployee = Objects.nonNull(scope.getExternalEmployee()) && scope.getExternalEmployee();
            Boolean internalEmployee = Objects.nonNull(scope.getInternalEmployee()) && scope.getInternalEmployee();
            EncryptedConfigVO.Scene scene = encryptedConfig.getScene();
            //下载场景是否启用加密
            Boolean download = Objects.nonNull(scene.getDownload()) && scene.getDownload();
            // A password is generated only when download encryption is on and the user's employee
            // type is enabled in the scope; otherwise no defence key is added.
            if (download && (
                    (type == 0 && internalEmployee) || (type == 1 && externalEmployee))){
                // When encryption applies, the rule supplies the length and complexity handed to
                // makePassword.
                EncryptedConfigVO.Rule rule = encryptedConfig.getRule();
                Integer passwordLength = rule.getDefenceLength();
                Integer passwordComplexity = rule.getDefenceComplexity();
                // 生成压缩文件解压密码
                String password = tddService.makePassword(passwordComplexity,passwordLength);
                paramMap.put("defence",password);
            }
        }
        return abtService.historyStartDownload(paramMap);
    }

    /**
     * MapUtils.getMap returns the stored searchInfo map itself, so the conditions added later
     * (tenantId, charge, closedTime, time suffixes) also appear inside the paramMap sent for
     * download. When searchInfo is absent, a fresh empty map is used and is not stored back.
     * orderList and searchType are set only when sortInfo is present.
     */
    private Map<String, Object> buildQueryMap(Map<String, Object> paramMap) {
        Map<String, Object> map = MapUtils.getMap(paramMap,"searchInfo",new HashMap());
        if(Objects.nonNull(paramMap.get("sortInfo"))){
            List<Map<String,Object>> sortInfo = (List<Map<String,Object>>)MapUtils.getObject(paramMap,"sortInfo");
            map.put("orderList",sortInfo);
            String archiveRouteKey = MapUtils.getString(map, "archiveRouteKey", null);
            map.put("searchType",archiveRouteKey);
        }
        return map;
    }

    /**
     * Splits rows into two groups. TaskEngine backlogs of type "1" are batched for two PTM
     * lookups. Every other row with a non-empty proxy token has it replaced at once by its
     * tenant's virtual token.
     */
    private IPage<TaskBacklogHistoryDTO> batchAddProxyInfo(IPage<TaskBacklogHistoryDTO> pageList) {
        if(null == pageList || null == pageList.getRecords()){
            return pageList;
        }
        Map<Long,TaskBacklogHistoryDTO> tempMap = new HashMap<>();
        Map<Long,TaskBacklogHistoryDTO> agentMap = new HashMap<>();
        List<Long> queryLists = new ArrayList<>();
        List<Long> queryAgLists = new ArrayList<>();
        //1.TaskEngine待办收集id待批量查询，其余有proxyToken的替换为租户虚拟token
        for (TaskBacklogHistoryDTO temp : pageList.getRecords()) {
            if ("TaskEngine".equals(temp.getEngineType()) && Objects.equals(temp.getType(), "1")) {
                queryLists.add(temp.getTaskId());
                queryAgLists.add(temp.getId());
                // Keyed by task id, so when two rows share a task id only the later row is updated
                // from the PTM task records.
                tempMap.put(temp.getTaskId(), temp);
                agentMap.put(temp.getId(),temp);
            } else {
                if (!StringUtils.isEmpty(temp.getProxyToken())) {
                    temp.setProxyToken(tenantTokenService.queryVirtualToken(temp.getTenantId()));
                }
            }
        }
        // With no TaskEngine backlogs on the page, neither PTM call is made.
        if (queryLists.isEmpty()) {
            return pageList;
        }
        //2.查询ptm相关任务记录
        List<PtmTaskRecordBO> taskResult= this.ptmService.getTaskRecordByTaskIds(queryLists);
        List<PtmAgentPerformerDTO> agentList = this.ptmService.queryAgentPerformerList(queryAgLists);
        // For these rows, replacement depends on the PTM record having a proxy token and uses the
        // record's tenant, not the row's.
        if(CollectionUtils.isNotEmpty(taskResult)){
            for(PtmTaskRecordBO tempPtmDto : taskResult){
                if(!tempMap.containsKey(tempPtmDto.getId())){
                    continue;
                }
                TaskBacklogHistoryDTO historyDto = tempMap.get(tempPtmDto.getId());
                if (!StringUtils.isEmpty(tempPtmDto.getProxyToken())) {
                    historyDto.setProxyToken(tenantTokenService.queryVirtualToken(tempPtmDto.getTenantId()));
                }
            }
        }

        if(CollectionUtils.isNotEmpty(agentList)){
            // The return inside the lambda skips to the next agent, like continue.
            agentList.stream().forEach(agent->{
                if(!agentMap.containsKey(agent.getBacklogId())){
                    return;
                }
                TaskBacklogHistoryDTO historyDto = agentMap.get(agent.getBacklogId());
                //填充是否是被代理待办的标记
                historyDto.setPerformerType(agent.getPerformerType());
                historyDto.setProxyUserName(agent.getAgentPerformerName());
            });
        }

        return pageList;
    }
    /**
     * 获取归档配置
     */
    private Map<String, String> getArchiveProperties() {
        // All three values come from configuration and may be null; they are logged on every call.
        String type = JaProperty.get("sdData.archive.type"); //代表归档类型 date-指定日期之前  period-指定天数之前
        String date = JaProperty.get("sdData.archive.date"); //代表指定日期，指定日期之前归档
        String periodDay = JaProperty.get("sdData.archive.periodDay");
        log.info(" archive properties type,date,periodDay:{},{},{}", type, date, periodDay);
        Map<String,String> map = new HashMap<>();
        map.put("type", type);
        map.put("date", date);
        map.put("periodDay", periodDay);
        return map;
    }

    /**
     * 添加归档参数
     */
    private void addArchiveParams(Map<String, Object> paramMap) {
        // "date" passes the configured string through unchanged as closedTime. "period" uses
        // midnight N days before now, so periodDay 30 yields the "yyyy-MM-dd 00:00:00" of thirty
        // days ago. Any other type adds nothing. A missing or non-numeric periodDay is caught and
        // logged, so the query proceeds without a closedTime key.
        try{
            Map<String, String> archiveProperties = getArchiveProperties();
            if("date".equals(archiveProperties.get("type"))){
                paramMap.put("closedTime", archiveProperties.get("date"));
            }else if("period".equals(archiveProperties.get("type"))){
                LocalDateTime today = LocalDateTime.now();
                int periodDays = Integer.parseInt(archiveProperties.get("periodDay"));
                LocalDateTime previousDateTime = today.minusDays(periodDays);
                LocalDateTime startOfDay = previousDateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String formattedDateTime = startOfDay.format(formatter);
                paramMap.put("closedTime", formattedDateTime);
            }
        }catch (Exception e){
            log.error(" add archive params error", e);
        }
    }
}
