/*
 * Serves the HTTP endpoints for reading and updating backlog (to-do) items, where each item lives
 * in one of two engines: the PTM engine or the BPM flow engine. Most single-id endpoints ask
 * AnalysisEngineTypeUtils.isPtm whether the id belongs to PTM for a given table, then hand the
 * call to the matching PTM or BPM service. List endpoints query both engines and concatenate or
 * merge the results. Task-card lists are then enriched with business data, depending on
 * configuration switches read through ConfigService. The setting endpoints fall back to locally
 * built default conditions when the theme-map call fails.
 */
package com.drarenor.athena.atmc.backlog;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.domain.external.BacklogListByIdsDTO;
import com.drarenor.athena.atmc.backlog.impl.BacklogAbstractService;
import com.drarenor.athena.atmc.backlog.impl.BacklogGroupService;
import com.drarenor.athena.atmc.backlog.impl.BacklogHandleService;
import com.drarenor.athena.atmc.backlog.impl.BacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.BacklogService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogAbstractService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogActivityDataService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogHandleService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogService;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.model.SystemWSConditionVO;
import com.drarenor.athena.atmc.backlog.model.WSConditionVO;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardAbstractDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.domain.ptm.PtmDataInfo;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.BpmCommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPool;
import com.drarenor.athena.atmc.dev.platform.model.PageCode;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.backlog.TerminateTaskDataDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmCommonConfig;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.util.LanguageUtil;
import com.drarenor.athena.atmc.util.concurrent.ConcurrentSubmitUtils;
import com.galritor.agile.framework.core.config.JaProperty;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no per-request state; every field is an injected service or a constant, so all handlers
 * share the same singletons. The three task switches and the group-config name are the keys passed
 * to ConfigService.
 */
@Slf4j
@RestController
@RequestMapping("/api/atmc/v1/backlog")
public class QueryBacklogController {
	
	/**
	 * PTM-side backlog service; handlers use it in the isPtm branch, and getById,
	 * queryBacklogListByGroupId and queryNameById also call it directly.
	 */
	@Autowired
	private BacklogService backlogService;

	@Autowired
	private BpmBacklogActivityDataService bpmBacklogActivityDataService;

	@Autowired
	private BacklogGroupService backlogGroupService;

	@Autowired
	private BacklogHandleService backlogHandleService;

	@Autowired
	private BacklogQueryService backlogQueryService;
	
	/**
	 * PTM to-do query service. It supplies the PTM half of each merged list and is the only source
	 * for the changed-check and by-ids endpoints.
	 */
	@Autowired
	private TodoBacklogQueryService backlogCardQueryService;
	
	@Autowired
	private BacklogAbstractService backlogAbstractService;
	
	@Autowired
	private PtmBacklogTransformService ptmBacklogTransformService;
	
	/**
	 * Shared executor, package-private. readCount hands work to it so the response does not wait,
	 * and selectBacklogListByEmployee runs both engine queries on it at the same time.
	 */
	@Autowired
	DynamicThreadPool taskExecutor;
	@Autowired
	private CommonBacklogAbstractService commonBacklogAbstractService;

	/**
	 * BPM to-do query service; its result list comes first in merged lists, and PTM items are
	 * appended to it.
	 */
	@Autowired
	private BpmTodoBacklogQueryService bpmTodoBacklogAbstractService;
	
	@Autowired
    private BpmCommonBacklogAbstractService bpmCommonBacklogAbstractService;
	
	@Autowired
    private MessageUtils messageUtils;

    @Autowired
    private BpmBacklogHandleService bpmBacklogHandleService;

	@Autowired
	private BpmBacklogService bpmBacklogService;

	@Autowired
	private BpmBacklogAbstractService bpmBacklogAbstractService;

	@Autowired
	private BpmBacklogQueryService bpmBacklogQueryService;

	/**
	 * Config key for the global switch that turns on data-field enrichment (addDataFields) for
	 * tenants outside the white list.
	 */
	public static final String TASK_ON_OFF = "taskOnOff";
	/**
	 * Config key for the second switch, which selects the page-code based addDataFieldsV2
	 * enrichment.
	 */
	public static final String TASK_ON_OFF_V2 = "taskOnOffV2";
	/**
	 * Config key looked up with the tenant id to decide whether a tenant is on the task-card white
	 * list.
	 */
	public static final String TASK_CARD_WHITE_LIST = "taskCardWhiteList";
	@Autowired
	ConfigService configService;

	@Autowired
	BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;

	@Autowired
	BacklogActionCreateService backlogActionCreateService;

	@Autowired
	private AglieService aglieService;

	@Autowired
	private ThemeMapService themeMapService;

	/**
	 * Name of the config entry whose value is parsed as a JSON array by getDefaultGroupConfig.
	 */
	public static final String DEFAULT_GROUP_CONFIG = "newDefaultGroupConfig";

	/**
	 * 获取当前用户的backlog列表 origin
	 * 标准接口
	 * @param user
	 * @return
	 */
	@GetMapping({"/list"})
	ResponseEntity<?> getBacklogList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
									 @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId,
									 @RequestParam(value = "clientType", required = false, defaultValue = "") String clientType){
		// Timing covers only the two engine fetches; a second StopWatch below times the enrichment
		// step separately, so the two costs show up in separate log lines.
		StopWatch stopWatch = new StopWatch();
		stopWatch.start("getBacklogs");
		log.info("[backlogList-{}-{}-{}-{}]",user.getUserId(),user.getTenantId(),clientType,clientId);
		//同时获取流程引擎和ptm引擎的backlog
		List<TaskCardDTO> backlogDTOS = bpmTodoBacklogAbstractService.getBacklogListByTenantIdAndUserIdAndCode(user,clientId, true);
		// The PTM items are appended to the BPM list, so the BPM list must be mutable and BPM
		// items always come first in the response.
		List<TaskCardDTO> ptmBacklogDTOS = backlogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user,clientId, true);
		backlogDTOS.addAll(ptmBacklogDTOS);
		stopWatch.stop();
		log.info(" process time get backlogs  :{} -{} -{}", stopWatch.prettyPrint(), user.getTenantId(), user.getUserName());
		StopWatch watch = new StopWatch();
		watch.start("all process time");
		try {
			// Records whether addDataFields already ran, so the V2 enrichment below runs only when
			// neither earlier branch fired.
			boolean flag = false;
			//白名单
			if (this.checkWhiteList(user.getTenantId())) {
				flag = true;
				backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS, user);
			}
			//全局开关
			if (!this.checkWhiteList(user.getTenantId()) && configService.operationConfig("true", 0, TASK_ON_OFF)){
				flag = true;
				backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS, user);
			}

			//验证taskOnOffV2
			if (! flag && configService.operationConfig("true", 0, TASK_ON_OFF_V2)) {
				//通过pageCode适配
				backlogBatchQueryBusinessDataService.addDataFieldsV2(backlogDTOS, user,"task-card");
			}

			// Business messages are set on every call, whichever enrichment ran, because this call
			// sits outside all three switch checks.
			backlogBatchQueryBusinessDataService.setBusinessMessage(backlogDTOS,user, PageCode.TASK_CARD.getValue());
		} catch (Exception e) {
			// Any failure while enriching is swallowed, so the caller still gets the merged list,
			// possibly only partly enriched.
			e.printStackTrace();
		}
		watch.stop();
		log.info(" process time append business data :{} -{} -{}", watch.prettyPrint(), user.getTenantId(), user.getUserName());
		int resultSize = backlogDTOS.size();
		log.info("[backlogList-{}-{}-{}-{}] resultSize = {}",user.getUserId(),user.getTenantId(),clientType,clientId,resultSize);
		return ResponseEntityWrapper.wrapperOk(backlogDTOS);
	}

	/**
	 * Asks ConfigService whether this tenant id matches the white-list config; the result is a
	 * boxed Boolean that the callers unbox.
	 */
	private Boolean checkWhiteList(String tenantId) {
		return configService.operationConfig(tenantId, 0, TASK_CARD_WHITE_LIST);
	}

	/**
	 * 当前用户的backlog 是否有更新
	 * @param user
	 * @return
	 */
	@GetMapping({"/list/changed"})
	ResponseEntity<?> getBacklogListChanged(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user
			,@RequestParam(value = "clientId", required = false, defaultValue = "") String clientId){
		// Only the PTM to-do service is asked whether the user's list changed; BPM items are not
		// consulted here.
		return ResponseEntityWrapper.wrapperOk(backlogCardQueryService.getBacklogListChanged(user,clientId));
	}

	/**
	 * 根据id获取卡片
	 * @param workItemId
	 * @return
	 */
	@Deprecated
	@GetMapping("/list/card/{workItemId}")
	ResponseEntity<?> getBacklogCardById(@PathVariable("workItemId") long workItemId,
										 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// The backlog table decides the engine; the third argument passed to either service is
		// null.
		TaskCardAbstractDTO backlogDTO ;
		if (AnalysisEngineTypeUtils.isPtm(workItemId, FlowEngineTableEnum.backlog)) {
			backlogDTO = backlogAbstractService.getBacklogCardById(workItemId, user, null);
		} else {
			backlogDTO = bpmBacklogAbstractService.getBacklogCardById(workItemId, user, null);
		}
		return ResponseEntityWrapper.wrapperOk(backlogDTO);
	}

	/**
	 * 任务卡（BPM待办）的活动资料
	 * @param backlogId 待办id
	 * @return
	 */
	@GetMapping("/action/edit/{backlogId}")
	ResponseEntity<?> getTaskData(@PathVariable("backlogId") Long backlogId) {
		// The BPM activity-data service is used for every id here, with no engine check.
		return ResponseEntityWrapper.wrapperOk(bpmBacklogActivityDataService.getTaskData(backlogId));
	}

	/**
	 * 待办（BPM）所属主任务在其节点的活动资料
	 * @param backlogId 待办id
	 * @return
	 */
	@GetMapping("/main/action/edit/{backlogId}")
	ResponseEntity<?> getMainTaskData(@PathVariable("backlogId") Long backlogId) {
		// Like getTaskData, but returns the activity data of the main task that owns the backlog
		// at its node.
		return ResponseEntityWrapper.wrapperOk(bpmBacklogActivityDataService.getMainTaskData(backlogId));
	}

	/**
	 * 项目卡任务节点（BPM）的活动资料
	 * @param taskId 任务id
	 * @param tmActivityId 任务节点id
	 * @return
	 */
	@GetMapping("/action/show/{taskId}/{tmActivityId}")
	ResponseEntity<?> getProjectData(@PathVariable("taskId") Long taskId, @PathVariable("tmActivityId") String tmActivityId) {
		// Takes the task id together with the task-node id, because the activity data is looked up
		// per node of a project card.
		return ResponseEntityWrapper.wrapperOk(bpmBacklogActivityDataService.getProjectData(taskId, tmActivityId));
	}

	@GetMapping("/readCount/{workItemId}")
	ResponseEntity<?> readCount(@PathVariable("workItemId") long workItemId,
									 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// 按id所属引擎异步记录阅读数
		if(AnalysisEngineTypeUtils.isPtm(workItemId, Arrays.asList(FlowEngineTableEnum.backlog, FlowEngineTableEnum.bpmActivityWorkitem))){
			// The check tests the id against both the backlog and the BPM activity work-item
			// tables. The count is recorded on the executor after the response is built, so
			// failures in the task never reach the caller.
			taskExecutor.execute(() ->backlogService.readCount(workItemId, user));
		}else{
			taskExecutor.execute(() -> bpmBacklogService.readCount(workItemId, user));
		}
		// Returns success as soon as the task is queued, not when the count has been stored.
		return ResponseEntityWrapper.wrapperOk();
	}

	/**
	 * 根据activityWorkitemId获取backlog实例详情
	 * @param workitemId
	 * @return
	 */
	@GetMapping("/detail/{workitemId}")
	public ResponseEntity<?> getBacklogDeatail(@PathVariable("workitemId") long workitemId,
										   @RequestParam(value = "isShared", required = false) boolean isShared,
										   @RequestParam(value = "isHistory", required = false) boolean isHistory,
										   @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
		// isShared and isHistory are not required; when absent, Spring binds a primitive boolean
		// as false, so both services then get a plain current-item lookup.
		Map detailMap;
		// Routing uses the BPM activity work-item table, not the backlog table used by the card
		// endpoints.
		if (AnalysisEngineTypeUtils.isPtm(workitemId, FlowEngineTableEnum.bpmActivityWorkitem)) {
			detailMap = backlogQueryService.getBacklogDetail(workitemId,user, isShared, isHistory);
		} else {
			detailMap = bpmBacklogQueryService.getBacklogDetail(workitemId,user, isShared, isHistory);
		}
		return ResponseEntityWrapper.wrapperOk(detailMap);
	}

	/**
	 * 获取所有的BacklogTarget
	 * @param user
	 * @return
	 */
	@GetMapping("/groupByActivity")
	ResponseEntity<?> getAllBacklogTargets(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) throws IOException, URISyntaxException {
		// Grouping is done only by the PTM group service; the checked IOException and
		// URISyntaxException propagate to the framework.
		List<Map<String,Object>> list=backlogGroupService.getGroupByActivity(user);
		return ResponseEntityWrapper.wrapperOk(list);
	}

	/**
	 * 统一动办报表
	 * @param user
	 * @return
	 */
	@GetMapping("/report")
	ResponseEntity<?> getBacklogReport(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// The report is built only by the PTM query service.
		Object o = backlogQueryService.getBacklogReport(user);
		return ResponseEntityWrapper.wrapperOk(o);
	}

	/**
	 * 根据backlogId更新backlog的名称和输入信息
	 * @param paramMap
	 * @return
	 */
	@PostMapping("/updateNameAndTimeById")
	ResponseEntity<?> updateNameAndTimeById(@RequestBody Map<String, String> paramMap) {
		// The id is read from the "backlogId" key of the body; the whole map is then passed
		// unchanged to the chosen handle service.
		Long workItemId = AnalysisEngineKeyUtils.getActivityIdFromMap(paramMap, "backlogId");
		// An id counts as PTM if it belongs to PTM for any of these three tables: backlog,
		// activity or BPM activity.
		List<FlowEngineTableEnum> tableNames = Arrays.asList(FlowEngineTableEnum.backlog,FlowEngineTableEnum.activity,FlowEngineTableEnum.bpmActivity);
		if(AnalysisEngineTypeUtils.isPtm(workItemId, tableNames)) {
			return ResponseEntityWrapper.wrapperOk(backlogHandleService.updateNameAndTimeById(paramMap));
		} else {
			return ResponseEntityWrapper.wrapperOk(bpmBacklogHandleService.updateNameAndTimeById(paramMap));
		}
	}

	/**
	 * 根据backlogId更新backlog的名称和输入信息(批量)
	 * @param paramMap
	 * @return
	 */
	@PostMapping("/batchUpdateNameAndTimeById")
	ResponseEntity<?> batchUpdateNameAndTimeById(@RequestBody Map<String, Object> paramMap) {
		// Starts at 0 so an empty or missing "data" list still yields a value for the engine check
		// below.
		Long workItemId = 0L;
		// Unchecked cast: the body must hold a list of maps under "data" for the first entry to be
		// read.
		List<Map> list = (List<Map>) paramMap.get("data");
		if (CollectionUtils.isNotEmpty(list)) {
			// Only the first entry decides the engine, so every item in one batch is sent to the
			// same service. Example: data=[{backlogId:A},{backlogId:B}] is routed entirely by A.
			workItemId = MapUtils.getLong(list.get(0), "backlogId");
		}
		List<FlowEngineTableEnum> tableNames = Arrays.asList(FlowEngineTableEnum.backlog,FlowEngineTableEnum.activity,FlowEngineTableEnum.bpmActivity);
		if(AnalysisEngineTypeUtils.isPtm(workItemId, tableNames)) {
			return ResponseEntityWrapper.wrapperOk(backlogHandleService.batchUpdateNameAndTimeById(paramMap));
		} else {
			return ResponseEntityWrapper.wrapperOk(bpmBacklogHandleService.batchUpdateNameAndTimeById(paramMap));
		}
	}

	/**
	 * 根据id获取backlogDO
	 * @param id
	 * @return
	 */
	@GetMapping("/getById")
	ResponseEntity<?> getById(long id){
		// Always the PTM service; the id is bound from the query parameter named "id".
		return ResponseEntityWrapper.wrapperOk(backlogService.getById(id));
	}

	/**
	 * 根据id获取bpmbacklogDO
	 * @param id
	 * @return
	 */
	@GetMapping("/getBpmWorkItemById")
	ResponseEntity<?> getBpmWorkItemById(long id){
		// PTM ids go to backlogService.getBpmWorkItemById; all others fall through to the BPM
		// service.
		if(AnalysisEngineTypeUtils.isPtm(id, FlowEngineTableEnum.bpmActivityWorkitem)) {
			return ResponseEntityWrapper.wrapperOk(backlogService.getBpmWorkItemById(id));
		}
		return ResponseEntityWrapper.wrapperOk(bpmBacklogService.getBpmWorkItemById(id));
	}

	/**
	 * 根据id是否关闭 true:关闭;false:未关闭
	 * @param workItemIdList
	 * @return
	 */
	@GetMapping("/closed")
	ResponseEntity<?> isBacklogClosed(@RequestParam("backlogId") List<Long> workItemIdList){
		// The first id in the list decides the engine for the whole list, so mixed-engine lists
		// are answered by one service only.
		if(AnalysisEngineTypeUtils.isPtm(workItemIdList.get(0), FlowEngineTableEnum.bpmActivityWorkitem)) {
			return ResponseEntityWrapper.wrapperOk(backlogService.isBacklogClosed(workItemIdList));
		}
		return ResponseEntityWrapper.wrapperOk(bpmBacklogService.isBacklogClosed(workItemIdList));
	}

	/**
	 * 根据活动id获取重新审批节点信息
	 * @param workitemId
	 * @return
	 */
	@GetMapping("/getReapprovalInfoById/{workitemId}")
	ResponseEntity<?> getReapprovalInfoById(@PathVariable("workitemId") long workitemId){
		// Routed on the BPM activity work-item table, like the detail endpoint.
		if(AnalysisEngineTypeUtils.isPtm(workitemId, FlowEngineTableEnum.bpmActivityWorkitem)) {
			return ResponseEntityWrapper.wrapperOk(backlogService.getReapprovalInfoById(workitemId));
		}
		return ResponseEntityWrapper.wrapperOk(bpmBacklogService.getReapprovalInfoById(workitemId));
	}

	/**
	 * 根据分组ID获取backlog信息
	 * @param groupId
	 * @return
	 */
	@GetMapping("/list/query/by/{groupId}")
	ResponseEntity<?> queryBacklogListByGroupId(@PathVariable("groupId") Long groupId){
		// Group lookup uses only the PTM service, with no engine check.
		return ResponseEntityWrapper.wrapperOk(backlogService.queryBacklogListByGroupId(groupId));
	}

	/**
	 * api/atmc/v1/backlog/terminateTask
	 * 终止任务
	 * @param map 格式为{"taskIds":[1,2,3]}
	 * @return
	 */
	@PostMapping(value = "/terminateTask", produces = "application/json;charset=UTF-8")
	ResponseEntity<?> terminateTask(@RequestBody Map map) {
		// The request body is logged in full before validation.
		log.info("terminateTask, data: {}", JsonUtils.objectToString(map));
		// JSON numbers may arrive as Integer or Long, hence the list of Number and the longValue
		// call below.
		List<Number> taskIds = (List<Number>) map.get("taskIds");
		if (CollectionUtils.isEmpty(taskIds)) {
			// Runs only when the list is null or empty; Assert.notEmpty then throws
			// IllegalArgumentException, so the get(0) below always has an element.
			Assert.notEmpty(taskIds, String.format(messageUtils.getMessage("exception.task.id.not.empty"), taskIds));
		}
		// The first task id, checked against the BPM activity and activity tables, picks the
		// engine for the whole request.
		Boolean isPtm = AnalysisEngineTypeUtils.isPtm(taskIds.get(0).longValue(), Arrays.asList(FlowEngineTableEnum.bpmActivity, FlowEngineTableEnum.activity));
		if(isPtm) {
			return ResponseEntityWrapper.wrapperOk(backlogHandleService.terminateTask(map));
		} else {
			return ResponseEntityWrapper.wrapperOk(bpmBacklogHandleService.terminateTask(map));
		}
	}

	/**
	 * 根据id获取BpmWorkItemDO
	 * @param id
	 * @return
	 */
	@GetMapping("/getWorkitemById/{id}")
	ResponseEntity<?> getWorkitemById(@PathVariable("id") Long id){
		// Same routing as getBpmWorkItemById, but the id comes from the path and is boxed.
		if(AnalysisEngineTypeUtils.isPtm(id, FlowEngineTableEnum.bpmActivityWorkitem)) {
			return ResponseEntityWrapper.wrapperOk(backlogService.getBpmWorkItemById(id));
		}
		return ResponseEntityWrapper.wrapperOk(bpmBacklogService.getBpmWorkItemById(id));
	}

	/**
	 * 根据projectCardId查询事项
	 * @param projectCardId
	 * @return
	 */
	@GetMapping({"/queryByProject/{projectCardId}","/open/queryByProject/{projectCardId}"})
	ResponseEntity<?> queryByProjectCardId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
												@PathVariable("projectCardId") Long projectCardId){
		// Both the plain and the "/open" path read the user from the request attribute, and the
		// user id and tenant id are passed to the service.
		String userId = user.getUserId();
		String tenantId = user.getTenantId();
		// Project card ids are checked against the task table.
		if(AnalysisEngineTypeUtils.isPtm(projectCardId, FlowEngineTableEnum.task)) {
			return ResponseEntityWrapper.wrapperOk(backlogService.queryByProjectCardId(userId, tenantId, projectCardId));
		}
		return ResponseEntityWrapper.wrapperOk(bpmBacklogService.queryByProjectCardId(userId, tenantId, projectCardId));
	}

	/**
	 * 根据activityId查询事项
	 * @param map key = ids, value = 活动主键
	 * @return
	 */
	@PostMapping(value = {"/by/activityId", "/open/by/activityId"}, produces = "application/json;charset=UTF-8")
	ResponseEntity<?> queryBacklogByBpmActivityId(@RequestBody Map map){
		log.info("queryBacklogByBpmActivityId, data: {}", JsonUtils.objectToString(map));
		// An empty body, or one without "ids", falls through to the same business error as an
		// empty id list.
		if(MapUtils.isNotEmpty(map) && map.containsKey("ids")){
			//查询参数缺少ids！
			List<Number> ids = (List<Number>) map.get("ids");
			if (CollectionUtils.isEmpty(ids)) {
				throw ErrorCodeEnum.SEARCH_PARAM_IDS_NOT_EMPTY.getBusinessException();
			}
			List<Long> activityIds = ids.stream().map(Number::longValue).collect(Collectors.toList());

			// Splits the ids into PTM ids and flow-engine ids by the BPM activity work-item table,
			// so each engine is queried only with its own ids.
			SplitEngine splitEngine = AnalysisEngineKeyUtils.splitActivityId(activityIds, FlowEngineTableEnum.bpmActivityWorkitem);
			Map ptmBacklogs = backlogHandleService.queryBacklogByBpmActivityId(splitEngine.getPtmIds());
			Map bpmBacklogs = bpmBacklogHandleService.queryBacklogByBpmActivityId(splitEngine.getFlowEngineIds());
			Map combineMap = new HashMap<>(ptmBacklogs);
			// merge keeps the first value, so when both engines return the same key the PTM entry
			// wins.
			bpmBacklogs.forEach((key, value) -> combineMap.merge(key, value, (v1, v2) -> v1));
			return ResponseEntityWrapper.wrapperOk(combineMap);
		}
		throw ErrorCodeEnum.SEARCH_PARAM_IDS_NOT_EMPTY.getBusinessException();
	}

	/**
	 * 根据id查询事项名称
	 * @param map 包含backlog id的map数据
	 * @return
	 */
	@PostMapping("/queryNameById")
	public ResponseEntity<?> queryNameById(@RequestBody Map map) {
		log.info("queryNameById,map：{}", JsonUtils.objectToString(map));
		// Either list may be absent from the body; both are passed as they are to each service.
		List<String> workItemIdList = (List<String>) map.get("workItemIdList");
		List<String> ptmBacklogIdList = (List<String>) map.get("backlogIdList");
		Map<String, String> workItemIdNameMap = bpmBacklogService.queryNameById(workItemIdList, ptmBacklogIdList);
		// Shortcut: when only work-item ids were sent and the BPM service named every one of them,
		// the PTM service is not called. Example: 3 work-item ids, 3 names, no backlog ids → BPM
		// map returned.
		if (CollectionUtils.isNotEmpty(workItemIdList) && workItemIdList.size() == workItemIdNameMap.size() && CollectionUtils.isEmpty(ptmBacklogIdList)) {
			return ResponseEntityWrapper.wrapperOk(workItemIdNameMap);
		}
		Map<String, String> ptmBacklogNameMap = backlogService.queryNameById(workItemIdList, ptmBacklogIdList);
		Map mergedMap = new HashMap<>(workItemIdNameMap);
		// On a duplicate key the PTM name replaces the BPM one, because the merge function keeps
		// v2.
		ptmBacklogNameMap.forEach((key, value) -> mergedMap.merge(key, value, (v1, v2) -> v2));
		return ResponseEntityWrapper.wrapperOk(mergedMap);
	}

	/**
	 * 获取到事项的聚合经办人
	 * @param backlogId
	 * @param user
	 * @return
	 */
	@GetMapping("/personInCharges/{backlogId}")
	ResponseEntity<?> getPersonInChargesInBacklog(@PathVariable("backlogId") long backlogId,
												  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
		// Only the PTM transform service is asked for the aggregated handlers.
		Object data = ptmBacklogTransformService.getPersonInChargesInBacklog(user,backlogId);
		return ResponseEntityWrapper.wrapperOk(data);
	}
	
	/**
	 * 根据id获取卡片摘要
	 */
	@Deprecated
	@GetMapping("/list/card/abstract/{workItemId}")
    ResponseEntity<?> getBacklogCardAbstractById(@PathVariable("workItemId") long workItemId,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        
        // Routed on the BPM activity work-item table; both services get false as the third
        // argument.
        Map backlogDTO ;
		if (AnalysisEngineTypeUtils.isPtm(workItemId, FlowEngineTableEnum.bpmActivityWorkitem)) {
			backlogDTO = commonBacklogAbstractService.getBacklogCardAbstractById(workItemId, user, false);
		} else {
			backlogDTO = bpmCommonBacklogAbstractService.getBacklogCardAbstractById(workItemId, user, false);
		}
        return ResponseEntityWrapper.wrapperOk(backlogDTO);
    }
	
	/**
	 * 根据id获取卡片摘要
	 */
	@GetMapping("/abstract/{workItemId}")
    ResponseEntity<?> getBacklogAbstractById(@PathVariable("workItemId") long workItemId,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        
        // Same body as the deprecated card-abstract endpoint, served under a shorter path.
        Map backlogDTO ;
		if (AnalysisEngineTypeUtils.isPtm(workItemId, FlowEngineTableEnum.bpmActivityWorkitem)) {
			backlogDTO = commonBacklogAbstractService.getBacklogCardAbstractById(workItemId, user, false);
		} else {
			backlogDTO = bpmCommonBacklogAbstractService.getBacklogCardAbstractById(workItemId, user, false);
		}
        return ResponseEntityWrapper.wrapperOk(backlogDTO);
    }
	
	/**
	 * 获取事项卡片历史卡片的摘要
	 * @param workItemId (activityWorkitemId)
	 * @param flag : historical(历史)，pending(进行中)
	 * @param user
	 * @return
	 */
	@GetMapping("/abstract/{flag}/{workItemId}")
	ResponseEntity<?> getBacklogHistoryCardByIdAbstract(@PathVariable("workItemId") long workItemId, @PathVariable("flag") String flag, @RequestParam("needHistoryInfo") boolean needHistoryInfo,
			
			@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// PTM only: flag and needHistoryInfo are passed through. needHistoryInfo is a required
		// query parameter, so requests without it are rejected before this line runs.
		TaskCardAbstractDTO backlogDTO = backlogAbstractService.getBacklogCardByIdAbstract(workItemId,user,flag,needHistoryInfo);
		return ResponseEntityWrapper.wrapperOk(backlogDTO);
	}

	/**
	 * 获取事项卡片历史卡片
	 * @param workItemId (activityWorkitemId)
	 * @param flag : historical(历史)，pending(进行中)
	 * @param user
	 * @return
	 */
	@Deprecated
	@GetMapping("/list/card/{flag}/{workItemId}")
     ResponseEntity<?> getBacklogHistoryCardById(@PathVariable("workItemId") long workItemId, @PathVariable("flag") String flag ,
                                                @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// Routing and arguments here match getBacklogCardById: the flag path variable is not
		// passed to either service.
		TaskCardAbstractDTO backlogDTO ;
		if (AnalysisEngineTypeUtils.isPtm(workItemId, FlowEngineTableEnum.backlog)) {
			backlogDTO = backlogAbstractService.getBacklogCardById(workItemId, user, null);
		} else {
			backlogDTO = bpmBacklogAbstractService.getBacklogCardById(workItemId, user, null);
		}
		return ResponseEntityWrapper.wrapperOk(backlogDTO);
	}

	/**
	 * 获取任务卡标题
	 * @param ptmDataInfo
	 * @return ResponseEntity<?>
	 */
	@PostMapping({"/getCardTitle", "/open/getCardTitle"})
	ResponseEntity<?> getCardTitle(@RequestBody PtmDataInfo ptmDataInfo) {
		log.info("开始获取任务卡标题");
		// The title is built by the PTM-side common abstract service for every request, including
		// the "/open" path.
		return ResponseEntityWrapper.wrapperOk(commonBacklogAbstractService.getCardTitle(ptmDataInfo));

	}

	/**
	 * 获取部门下人员的backlog列表
	 * @param user
	 * @return
	 */
	@GetMapping({"/depart/list"})
	ResponseEntity<?> getBacklogListInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
		//同时获取流程引擎和ptm引擎的backlog
		List<TaskCardDTO> backlogDTOS = bpmTodoBacklogAbstractService.getBacklogListInDepart(user);
		// Same concatenation order as the main list (BPM first, then PTM), but with no enrichment
		// step.
		List<TaskCardDTO> ptmBacklogDTOS = backlogCardQueryService.getBacklogListInDepart(user);
		backlogDTOS.addAll(ptmBacklogDTOS);
		return ResponseEntityWrapper.wrapperOk(backlogDTOS);
	}

	/**
	 * 选定部下的backlog列表
	 * @param user
	 * @param personnelStructures
	 * @return
	 */
	@PostMapping({"/depart/selectEmpBacklog"})
	ResponseEntity<?> selectBacklogListByEmployee(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
												  @RequestBody List<PersonnelStructureDTO> personnelStructures) {

		// The StopWatch result is logged in milliseconds once enrichment finishes.
		StopWatch stopWatch = new StopWatch();
		stopWatch.start("selectBacklogListByEmployee");
		// Both engine queries are submitted to taskExecutor at once and their collections are
		// combined. The wait is capped by the "empbacklog.async.timeout" property, 60 seconds when
		// unset.
		List<TaskCardDTO> backlogDTOS = ConcurrentSubmitUtils.build(taskExecutor).
				addCollections(() -> bpmTodoBacklogAbstractService.selectDepartEmpBacklog(personnelStructures,user)).
				addCollections(() -> backlogCardQueryService.selectDepartEmpBacklog(personnelStructures,user)).
				getCollectionsWithTimeout(JaProperty.getLong("empbacklog.async.timeout",60L),TimeUnit.SECONDS);
		try{
			// Unlike the main list there is no white-list check: either switch leads to the V2
			// enrichment with page code "task-card".
			if (configService.operationConfig("true", 0, TASK_ON_OFF) || configService.operationConfig("true", 0, TASK_ON_OFF_V2)) {
				backlogBatchQueryBusinessDataService.addDataFieldsV2(backlogDTOS, user,"task-card");
			}
			// Business messages are set whatever the switches say, as in getBacklogList.
			backlogBatchQueryBusinessDataService.setBusinessMessage(backlogDTOS,user, PageCode.TASK_CARD.getValue());
		} catch (Exception e) {
			// Enrichment failures are printed and swallowed; the combined list is still returned.
			e.printStackTrace();
		}
		stopWatch.stop();
		log.info("团队任务列表查询耗时-{}:{}ms","selectBacklogListByEmployee", stopWatch.getLastTaskTimeMillis());
		return ResponseEntityWrapper.wrapperOk(backlogDTOS);
	}

	/**
	 * 终止数据任务
	 * @param terminateTaskDataDTO
	 * @return
	 */
	@PostMapping(value = "/terminate/task/data", produces = "application/json;charset=UTF-8")
	ResponseEntity<?> terminateTaskData(@RequestBody TerminateTaskDataDTO terminateTaskDataDTO,
										@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		log.info("terminateTaskData, data: {}", JsonUtils.objectToString(terminateTaskDataDTO));
		// Only the PTM handle service terminates task data; there is no engine routing.
		backlogHandleService.terminateTaskData(terminateTaskDataDTO, user);
		return ResponseEntityWrapper.wrapperOk();
	}

	/**
	 * 获取任务卡分享链接
	 */
	@GetMapping("/taskShareUrl/{backlogId}")
	ResponseEntity<?> taskShareUrl(@PathVariable("backlogId") Long backlogId){
		// The user comes from AppAuthContextHolder, not from the request attribute used by the
		// other endpoints.
		AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
		String taskShareUrl = backlogQueryService.getTaskShareUrlByBacklogId(backlogId,authoredUser);
		return ResponseEntityWrapper.wrapperOk(taskShareUrl);
	}

	/**
	 * 获取字段规则
	 * @param params
	 * @return
	 */
	@PostMapping("/getColumnRule")
	public ResponseEntity<?> getColumnRule(@RequestBody Map<String, Object> params){
		// Activity definitions are fetched only when taskOnOff is on; the "code" value must be
		// present, as toString is called on it.
		if (configService.operationConfig("true", 0, TASK_ON_OFF)) {
			// The definition is looked up by code through the theme-map service and returned as a
			// map.
			Map result = themeMapService.getActivityDefinition(params.get("code").toString());
			return ResponseEntityWrapper.wrapperOk(result);
		}
		return ResponseEntityWrapper.wrapperOk(new HashMap());

	}

	/**
	 * KG activityList 获取字段规则
	 * @param params
	 * @return
	 */
	@PostMapping("/getColumnRuleList")
	public ResponseEntity<?> getColumnRuleList(@RequestBody Map<String, Object> params){
		// Either switch enables the lookup; when both are off an empty map is returned, not an
		// empty list.
		if (configService.operationConfig("true", 0, TASK_ON_OFF) || configService.operationConfig("true", 0, TASK_ON_OFF_V2)) {
			List<Map<String, Object>> result = themeMapService.getActivityDefinitionListTo((List) params.get("list"));
			return ResponseEntityWrapper.wrapperOk(result);
		}
		return ResponseEntityWrapper.wrapperOk(new HashMap());

	}

	/**
	 * 获取任务卡默认分组配置
	 * @return
	 */
	@GetMapping("group/dimension")
	public ResponseEntity<?> getDefaultGroupConfig(@RequestParam(value="hardQuery",required = false, defaultValue = "false")Boolean hardQuery) {
		// hardQuery is passed straight to ConfigService; the stored value must be a JSON array
		// string for the parse below to succeed.
		String configByName = configService.getConfigByName(DEFAULT_GROUP_CONFIG, hardQuery);
		JSONArray jsonArray = new JSONArray(configByName);
		JSONArray result = new JSONArray();
		// Each element is run through JSONUtil.parse and added to a new array, which is what gets
		// returned.
		jsonArray.forEach(e -> {
			result.add(JSONUtil.parse(e));
		});
		return ResponseEntityWrapper.wrapperOk(result);
	}

	/**
	 * 排程显示任务状态条件
	 * @return
	 */
	@GetMapping("rule/display")
	public ResponseEntity<?> getOrderStatus(){
		// The label-status map from the batch-query service is returned as it is.
		Map<String,Boolean> orderLabelStatus = backlogBatchQueryBusinessDataService.getOrderLabelStatus();
		return ResponseEntityWrapper.wrapperOk(orderLabelStatus);
	}

	/**
	 * 新版获取任务卡设置
	 * @param pageCode  页面code：task：任务卡；project-card：项目；
	 * @param configType 配置类型
	 * @return
	 */
	@GetMapping("setting/{configType}/{pageCode}")
	public ResponseEntity<?> getSetting(@PathVariable  String pageCode, @PathVariable String configType ){
		// The path order is configType then pageCode; both are passed to the batch-query service.
		try {
			List<TmCommonConfig> commonConfig = backlogBatchQueryBusinessDataService.getCommonConfig(pageCode,configType);
			return ResponseEntityWrapper.wrapperOk(commonConfig);
		} catch (Exception e) {
			log.error("get kg workbenchSetting error,",e);
			// On failure only the "filter" config type gets locally built defaults; every other
			// type falls through to an empty list.
			if ("filter".equals(configType)) {
				List<TmCommonConfig> tmCommonConfigs = this.generatedDefaultFilter(pageCode, configType);
				return ResponseEntityWrapper.wrapperOk(tmCommonConfigs);
			}
		}
		return ResponseEntityWrapper.wrapperOk(Collections.emptyList());
	}

	/**
	 * Builds filter settings from the built-in condition list. Each condition's alias code and
	 * alias name become the code and name, its source type enum name becomes sourceType, and every
	 * entry is marked normal.
	 */
	private List<TmCommonConfig> generatedDefaultFilter(String pageCode, String configType) {
		// The current request locale selects the language passed to LanguageUtil for the built-in
		// conditions.
		String locale = LocaleContextHolder.getLocale().toString();
		List<TmCommonConfig> tmCommonConfigList = new ArrayList<>();
		// "task" and "project" both draw on the same task filter condition list; any other page
		// code yields an empty list.
		if ("task".equals(pageCode)) {
			List<WSConditionVO> taskFilterWSConditionVO = SystemWSConditionVO.taskFilterWSConditionVO;
			try {
				// A reflection failure while localizing is only logged, and the conditions are
				// still converted as they are.
				LanguageUtil.processLocaleLanguage(taskFilterWSConditionVO, locale);
			} catch (IllegalAccessException e) {
				log.error("processLocaleLanguage error" + taskFilterWSConditionVO);
			}
			tmCommonConfigList.addAll(taskFilterWSConditionVO.stream().map(v -> new TmCommonConfig().setCode(v.getAliasCode())
				.setName(v.getAliasName()).setSourceType(v.getSourceType().name()).setNormal(true)).collect(Collectors.toList()));
		}
		// Uses the same condition source and mapping as the "task" branch.
		if ("project".equals(pageCode)) {
			List<WSConditionVO> taskFilterWSConditionVO = SystemWSConditionVO.taskFilterWSConditionVO;
			try {
				LanguageUtil.processLocaleLanguage(taskFilterWSConditionVO, locale);
			} catch (IllegalAccessException e) {
				log.error("processLocaleLanguage error" + taskFilterWSConditionVO);
			}
			tmCommonConfigList.addAll(taskFilterWSConditionVO.stream().map(v -> new TmCommonConfig().setCode(v.getAliasCode())
				.setName(v.getAliasName()).setSourceType(v.getSourceType().name()).setNormal(true)).collect(Collectors.toList()));
		}
		return tmCommonConfigList;
	}

	/**
	 * 新版获取任务卡的条件（配置）信息
	 * @param pageCode task：任务卡；project-card：项目
	 * @return
	 */
	@GetMapping("setting/order/{pageCode}")
	public ResponseEntity<?> getOrderStatus(@PathVariable("pageCode") String pageCode){
		// Maps the page names to theme-map page codes. Example: "team-tasks" → "task-card",
		// "team-projects" → "project-card". Any other value stays "", which gives an empty result
		// below.
		String newPageCode = "";
		if (pageCode.equals("task") || pageCode.equals("team-tasks")) {
			newPageCode = "task-card";
		} else if(pageCode.equals("project") || pageCode.equals("team-projects")) {
			newPageCode = "project-card";
		}
		Map<String, Object> order = new HashMap<>();
		try {
			// When the theme-map call fails, locally built defaults for the same page code are
			// used instead.
			order = themeMapService.getQueryCondition(newPageCode, "order");
		} catch (Exception e) {
			log.error("call kg order query error,",e);
			order = generatedDefaultOrderV2(newPageCode);
		}
		// The map, including any condition objects in it, is wrapped as a JSON object so the
		// conditions can be read uniformly as JSON whichever source produced them.
		JSONObject jsonObject = new JSONObject(order);
		JSONArray defaultCondition = jsonObject.getJSONArray("defaultCondition");
		// A missing or empty "defaultCondition" array returns an empty list, for example for an
		// unrecognized page code.
		if(defaultCondition == null || defaultCondition.isEmpty()) {
			return ResponseEntityWrapper.wrapperOk(Collections.emptyList());
		}
		// Each condition is reduced to code, name, sourceType and enable; the result object starts
		// empty, so putIfAbsent simply sets each key.
		List<JSONObject> config = defaultCondition.stream().map(o -> {
			JSONObject conObj = JSONUtil.parseObj(o);
			JSONObject result = new JSONObject();
			String aliasCode = conObj.getStr("aliasCode");
			result.putIfAbsent("code", aliasCode);
			result.putIfAbsent("name", conObj.get("aliasName"));
			result.putIfAbsent("sourceType", conObj.get("sourceType"));
			result.putIfAbsent("enable", conObj.get("enable"));
			// For the task-type condition, enableDefaultSort comes from the theme-map
			// order-display flag; null is treated as false.
			if ("TASK_TYPE".equals(aliasCode)) {
				Boolean orderDisplay = themeMapService.getOrderDisplay();
				result.putIfAbsent("enableDefaultSort", Boolean.TRUE.equals(orderDisplay));
			}
			// Only the time condition carries its pointInTime array through.
			if ("TIME".equals(conObj.getStr("aliasCode"))) {
				JSONArray pointInTime = conObj.getJSONArray("pointInTime");
				result.putIfAbsent("pointInTime", pointInTime);
			}
			return result;
		}).collect(Collectors.toList());

		return ResponseEntityWrapper.wrapperOk(config);
	}

	/**
	 * Returns a map with "defaultCondition" holding the built-in order conditions for
	 * "project-card" or "task-card", localized to the current locale. Any other page code gives an
	 * empty map.
	 */
	private Map<String, Object> generatedDefaultOrderV2(String pageCode) {
		Map<String, Object> map = new HashMap<>();
		String locale = LocaleContextHolder.getLocale().toString();
		if (pageCode.equals("project-card")) {
			List<WSConditionVO> projectGroupWSConditionVO = SystemWSConditionVO.projectOrderWSConditionVO;
			try {
				// A localization error is logged and the unlocalized conditions are still used.
				LanguageUtil.processLocaleLanguage(projectGroupWSConditionVO, locale);
			} catch (IllegalAccessException e) {
				log.error("processLocaleLanguage error" + projectGroupWSConditionVO);
			}
			map.put("defaultCondition", projectGroupWSConditionVO);
		} else if (pageCode.equals("task-card")) {

			// The variable name is reused, but this branch loads the task order conditions.
			List<WSConditionVO> projectGroupWSConditionVO = SystemWSConditionVO.taskOrderWSConditionVO;
			try {
				LanguageUtil.processLocaleLanguage(projectGroupWSConditionVO, locale);
			} catch (IllegalAccessException e) {
				log.error("processLocaleLanguage error" + projectGroupWSConditionVO);
			}
			map.put("defaultCondition", projectGroupWSConditionVO);
		}
		return map;
	}

	/**
	 * desc: 根据事项卡id批量获取卡片信息
	 * @param user
	 * @param listByIdsDTO
	 * @return
	 */
	@PostMapping({"/list/byIds"})
	ResponseEntity<?> getBacklogListByIds(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody BacklogListByIdsDTO listByIdsDTO){
		// An empty or missing id list is rejected with the PTM_BACKLOG_IS_NULL business error
		// before any query runs.
		List<String> backlogIds = listByIdsDTO.getBacklogIds();
		if (CollectionUtils.isEmpty(backlogIds)){
			throw ErrorCodeEnum.PTM_BACKLOG_IS_NULL.getBusinessException();
		}
		// Cards are fetched only from the PTM to-do service for the given ids.
		List<TaskCardDTO> backlogDTOS = backlogCardQueryService.getBacklogListByTenantIdAndBacklogIdAndCode(user,backlogIds,true);
		try {
			// Enrichment follows the white-list-or-taskOnOff rule of getBacklogList; the V2 switch
			// and setBusinessMessage are not applied here.
			if (this.checkWhiteList(user.getTenantId())) {
				backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS, user);
			}
			if (!this.checkWhiteList(user.getTenantId()) && configService.operationConfig("true", 0, TASK_ON_OFF)){
				backlogBatchQueryBusinessDataService.addDataFields(backlogDTOS, user);
			}
		} catch (Exception e) {
			// Enrichment errors are logged with the user, tenant and requested ids, and the cards
			// are still returned.
			log.error("getBacklogListByIds,userId:{},tenantId:{},backlogIds:{}",user.getUserId(),user.getTenantId(), JSONUtil.toJsonStr(backlogIds),e);
		}
		return ResponseEntityWrapper.wrapperOk(backlogDTOS);
	}

}
