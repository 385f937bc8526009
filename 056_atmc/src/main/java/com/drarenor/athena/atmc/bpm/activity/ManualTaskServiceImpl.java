/*
 * Applies calendar-driven changes to manual to-do items: it creates, edits, submits and deletes
 * work items that hang under one virtual project per tenant. Each batch first makes sure that
 * project (a Task row plus its BpmProcess) exists, creating it under a Redis lock in its own
 * transaction. It then routes every step DTO by its actionId and by whether it carries a
 * workItemId. Creation writes a chain of rows (BpmActivity, BpmActivityStep, BpmActivityWorkitem,
 * Activity, Backlog), assigns the item to a calendar team member and posts events. The BK variant
 * first resolves the workItemId from business-key data parsed against per-activity metadata, which
 * is cached for the batch. Closing and editing update the same rows in place and post backlog
 * events, and getActivityState reads them back into a TaskState.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.bpm.ManualTaskState;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.bk.parser.instance.IBkInstanceParser;
import com.drarenor.athena.atmc.common.bk.parser.metadata.AbstractBkMetadataParser;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarLogMapper;
import com.drarenor.athena.atmc.domain.BpmActivityStepInformer;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.enentbus.BacklogMqttEvent;
import com.drarenor.athena.atmc.event.EventFlowSummaryDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.constant.ManualTaskConstant;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.IMSendMessageDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.util.DataUtil;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

/**
 * Public entry points join the caller's transaction (REQUIRED), except createTenantVirtualProject,
 * which opens its own. Every row created here gets a snowflake id generated in this class before
 * insert.
 */
@Slf4j
@Service
public class ManualTaskServiceImpl implements ManualTaskService {
	@Autowired
	private TaskMapper taskMapper;
	@Autowired
	private BpmProcessMapper bpmProcessMapper;
	@Autowired
	private BpmActivityMapper bpmActivityMapper;
	@Autowired
	private BpmActivityStepMapper bpmActivityStepMapper;
	@Autowired
	private BpmActivityWorkitemMapper bpmActivityWorkItemMapper;
	@Autowired
	private BacklogMapper backlogMapper;
	@Autowired
	private ActivityMapper activityMapper;
	@Autowired
	private ActivityDefineMapper activityDefineMapper;
	/**
	 * Supplies the distributed lock that serialises creation of a tenant's virtual project across
	 * instances; each key is LOCK_KEY_PREFIX plus the tenant id.
	 */
	@Autowired
	private RedisLockRegistry lockRegistry;
	/**
	 * Self reference through the Spring proxy. createVirtualManualProject calls
	 * createTenantVirtualProject through it so the REQUIRES_NEW annotation takes effect, which a
	 * plain this-call would bypass.
	 */
	@Autowired
	private ManualTaskServiceImpl manualTaskService;
	@Autowired
	private CalendarTeamService calendarTeamService;
	/**
	 * Used whenever stored data or a bean is turned into a net.sf.json JSONObject, so those
	 * conversions follow the shared configuration.
	 */
	@Autowired
	private JsonConfig jsonConfig;
	/**
	 * Events posted here are dispatched asynchronously, so listener work is not tied to the
	 * outcome of the current transaction.
	 */
	@Autowired
	private AsyncEventBus asyncEventBus;
	@Autowired
	private CloseBacklogService closeBacklogService;
	@Autowired
	private TodoBacklogQueryService todoBacklogQueryService;
	@Autowired
	private CalendarLogMapper calendarLogMapper;
	@Autowired
	private ImService imService;
	@Autowired
	private ThemeMapService themeMapService;
	/**
	 * Turns BK metadata plus a payload wrapped under processVar into concrete business-key
	 * objects; see parseTaskBKData.
	 */
	@Autowired
	@Qualifier("taskBkInstanceParser")
	private IBkInstanceParser bkInstanceParser;
	@Autowired
	private BkTaskActivityService bkTaskActivityService;
	@Autowired
	private EocService eocService;
	@Autowired
	private EventSendService eventSendService;

	/**
	 * Joined with the tenant id to form one lock per tenant, e.g. tenant t1 locks on this prefix
	 * followed by t1.
	 */
	private static final String LOCK_KEY_PREFIX = "atmc:create:manualProject:";
	/**
	 * Seconds that tryLock waits before creation of the virtual project gives up.
	 */
	private static final long LOCK_TIME = 10L ;

	/**
	 * Action types written to the calendar usage log: create for new items, update for edits, end
	 * for submits; deletes write no log entry.
	 */
	private static final Short EXECUTE_LOG_ACTION_TYPE_CREATE = (short) 0;

	private static final Short EXECUTE_LOG_ACTION_TYPE_UPDATE = (short) 1;

	private static final Short EXECUTE_LOG_ACTION_TYPE_END = (short) 2;

	/**
	 * The caller supplies workItemId directly in each DTO. An empty or null list returns before
	 * the virtual project is looked up or created.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void manualTaskActivityStateChanged(AuthoredUser authoredUser, List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList) {
		if(CollectionUtils.isEmpty(calendarBpmActivityStepList)){
			return;
		}
		// Resolved once per batch, so every step in the list is attached to the same tenant
		// project and process.
		Task task = createVirtualManualProjectIfNecessary(authoredUser.getTenantId());
		BpmProcess bpmProcess = selectBpmProcessById(task.getId());
		// Per-batch cache of BK metadata keyed by tmActivityId, so a repeated activity id hits the
		// theme map service once.
		Map<String, TaskBkMetadata> taskBkMetadataMap = new HashMap<>();
		for(CalendarBpmActivityStepDTO bpmActivityStep : calendarBpmActivityStepList) {
			manualTaskActivityStateChanged(authoredUser, task, bpmProcess, bpmActivityStep, taskBkMetadataMap);
		}
	}

	/**
	 * Same flow as the plain variant, except that each DTO's workItemId is replaced by a lookup on
	 * its business key before dispatch. A null result on a submit action therefore creates a new
	 * item, while on edit or delete it ends in the missing-step error.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void manualTaskActivityStateChangedWithBK(AuthoredUser authoredUser, List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList) {
		if(CollectionUtils.isEmpty(calendarBpmActivityStepList)){
			return;
		}
		Task task = createVirtualManualProjectIfNecessary(authoredUser.getTenantId());
		BpmProcess bpmProcess = selectBpmProcessById(task.getId());
		Map<String, TaskBkMetadata> taskBkMetadataMap = new HashMap<>();
		for(CalendarBpmActivityStepDTO bpmActivityStep : calendarBpmActivityStepList) {
			// Must run before the lookup: it guarantees the data is non-empty and holds taskCode
			// or tmActivityId.
			checkParam(bpmActivityStep);
			// query workItemId by businessKey
			Long workItemId = queryWorkItemIdByBK(authoredUser, bpmActivityStep, taskBkMetadataMap);
			// Overwrites whatever workItemId the caller sent, including with null.
			bpmActivityStep.setWorkItemId(workItemId);
			manualTaskActivityStateChanged(authoredUser, task, bpmProcess, bpmActivityStep, taskBkMetadataMap);
		}
	}

	/**
	 * query workItemId by businessKey
	 *
	 * @param authoredUser
	 * @param bpmActivityStep
	 * @param taskBkMetadataMap
	 * @return
	 */
	private Long queryWorkItemIdByBK(AuthoredUser authoredUser, CalendarBpmActivityStepDTO bpmActivityStep, Map<String, TaskBkMetadata> taskBkMetadataMap){
		// 1. get tmActivityId
		String tmActivityId = bpmActivityStep.getData().optString("taskCode");
		// taskCode wins. tmActivityId is read only when taskCode is missing or blank, and
		// checkParam has already ensured that at least one of the two keys exists.
		if(StringUtils.isBlank(tmActivityId)) {
			tmActivityId = bpmActivityStep.getData().getString("tmActivityId");
		}
		// Items built on the uibotManualTask code store no BK, so they cannot be located by
		// business key.
		if("uibotManualTask".equals(tmActivityId)){
			throw ErrorCodeEnum.CALENDAR_NOT_SUPPORT_PLATFORM_TASK.getBusinessException();
		}
		// 2. parse BK
		List<ParserBo> bkParserList = parseActivityBKInfo(authoredUser, tmActivityId, bpmActivityStep.getData(), taskBkMetadataMap);
		// An empty list means the activity defines no BK fields or instance path (see
		// parseActivityBKInfo). Here that is an error, whereas saveBKInfoForWorkItem skips
		// silently in the same case.
		if(CollectionUtils.isEmpty(bkParserList)){
			throw ErrorCodeEnum.CALENDAR_LACK_BK_DEFINE.getBusinessException();
		}
		List<JSONObject> bkDataList = bkParserList.stream().map(ParserBo::getBkInfo).collect(Collectors.toList());
		if(CollectionUtils.isEmpty(bkDataList)){
			throw ErrorCodeEnum.CALENDAR_LACK_BK_DATA_PARAM.getBusinessException();
		}
		// 3. query workItemId by BK
		List<Map> bkList = bkDataList.stream().map(DataUtil::jsonObject2Map).collect(Collectors.toList());
		// The service can return several ids for one business key, including items that are
		// already closed.
		List<Long> workItemIdList = bkTaskActivityService.selectTaskIdByBusinessKey(authoredUser.getTenantId(), bkList);
		log.info("[manual-task-{}-{}] 根据BK反查待办项列表，BK: {}. 待办项列表：{}",
				authoredUser.getUserId(), authoredUser.getTenantId(), JsonUtils.objectToString(bkList), workItemIdList);

		// Keeps only the items whose closed flag is not true; a null flag counts as open. Example:
		// ids [5, 7] with 5 closed leaves [7].
		if(org.apache.commons.collections.CollectionUtils.isNotEmpty(workItemIdList)){
			// 4. filter not closed workItemId
			List<BacklogStateBO> backlogStateList = bpmActivityWorkItemMapper.selectWorkItemState(workItemIdList);
			workItemIdList = backlogStateList.stream().filter(backlogStateDTO -> BooleanUtils.isNotTrue(backlogStateDTO.getClosed()))
					.map(BacklogStateBO::getId).collect(Collectors.toList());
		}else{
			workItemIdList = Collections.emptyList();
		}

		log.info("[manual-task-{}-{}] 对根据BK反查待办项列表进行过滤，结果为：BK: {}. 待办项列表：{}",
				authoredUser.getUserId(), authoredUser.getTenantId(), JsonUtils.objectToString(bkList), workItemIdList);

		// Exactly one open item is needed to act on. None yields null, which the caller treats as
		// "no existing item"; two or more raise CALENDAR_MULTI_TASK_WITH_BK.
		if(CollectionUtils.isEmpty(workItemIdList)){
			return null;
		}else{
			if(workItemIdList.size() > 1){
				throw ErrorCodeEnum.CALENDAR_MULTI_TASK_WITH_BK.getBusinessException();
			}else{
				return workItemIdList.get(0);
			}
		}
	}

	/**
	 * Finds the process of a virtual project by task_id; selectOne expects at most one matching
	 * row.
	 */
	private BpmProcess selectBpmProcessById(Long taskId) {
		QueryWrapper<BpmProcess> wrapper = new QueryWrapper<>();
		wrapper.eq("task_id", taskId);
		return bpmProcessMapper.selectOne(wrapper);
	}

	/**
	 * Routes one step. A submit without a workItemId creates a new item. Otherwise the existing
	 * step must be found, and the actionId picks submit (close), edit (update, optionally close)
	 * or delete (close and unassign from the team); any other action is only logged.
	 */
	private void manualTaskActivityStateChanged(AuthoredUser authoredUser, Task task, BpmProcess bpmProcess, CalendarBpmActivityStepDTO bpmActivityStepDTO, Map<String, TaskBkMetadata> taskBkMetadataMap) {
		log.info("[manual-task-{}-{}] workItemId: {}, actionId: {}", authoredUser.getUserId(), authoredUser.getTenantId(), bpmActivityStepDTO.getWorkItemId(), bpmActivityStepDTO.getActionId());
		// The create path needs no existing rows. createManualTask stores the new workitem id as
		// backlogId, which is why the log call here uses getBacklogId while the other branches use
		// getWorkItemId.
		if(null == bpmActivityStepDTO.getWorkItemId() && StringUtils.equals(bpmActivityStepDTO.getActionId(), "uibot_manual.task.submit")){
			// 行事历手动创建一个uibot手动待办
			BpmActivityWorkitem workItem = createManualTask(authoredUser, task, bpmProcess, bpmActivityStepDTO);
			// 行事历使用日志
			saveExecutorLog(authoredUser, bpmActivityStepDTO.getBacklogId(), bpmActivityStepDTO.getActionId(), EXECUTE_LOG_ACTION_TYPE_CREATE);
			// 存储 BK 信息
			saveBKInfoForWorkItem(authoredUser, workItem.getId(), bpmActivityStepDTO, taskBkMetadataMap);

		}else{
			// Every non-create path requires a step found by workItemId. A null or unknown
			// workItemId fails here before the action is examined, even for unrecognised actions.
			BpmActivityStep bpmActivityStep = Objects.isNull(bpmActivityStepDTO.getWorkItemId()) ? null :
					bpmActivityStepMapper.selectByWorkitemId(bpmActivityStepDTO.getWorkItemId());
			if (Objects.isNull(bpmActivityStep)) {
				throw BusinessException.create("关卡为空");
			}
			// Fetched before any update, so the CLOSE event posted by closeManualTask carries the
			// card as it was before closing.
			TaskCardDTO taskCardDTO = Objects.isNull(bpmActivityStepDTO.getWorkItemId()) ? null :
					todoBacklogQueryService.getBacklogCardById(bpmActivityStepDTO.getWorkItemId());

			// The data merge must come before sendTaskStateToIm. updateManualTaskBpmData copies
			// the stored creatorUserId into the DTO data, and that is where the IM message looks
			// for its recipient.
			if(null != bpmActivityStepDTO.getWorkItemId() && StringUtils.equals(bpmActivityStepDTO.getActionId(), "uibot_manual.task.submit")){
				// 修改bpmActivityStep，bpmActivity的data字段
				updateManualTaskBpmData(bpmActivityStepDTO, bpmActivityStep);
				// 关闭workItem
				closeManualTask(authoredUser, bpmActivityStepDTO, bpmActivityStep, taskCardDTO);
				// 调用im服务，系统消息提示已解决状态
				sendTaskStateToIm(authoredUser, bpmActivityStepDTO);
				// 行事历使用日志
				saveExecutorLog(authoredUser, bpmActivityStepDTO.getWorkItemId(), bpmActivityStepDTO.getActionId(), EXECUTE_LOG_ACTION_TYPE_END);
			}else if(null != bpmActivityStepDTO.getWorkItemId() && StringUtils.equals(bpmActivityStepDTO.getActionId(), "uibot_manual.task.edit")){
				// 1、修改bpmActivityStep，bpmActivity的data字段，修改名称和时间等信息
				editManualTaskBpmData(authoredUser, bpmActivityStepDTO, bpmActivityStep);
				// 2、根据state判断是否需要立即关闭手动待办
				if (ActivityState.COMPLETED.getCode() == bpmActivityStepDTO.getState()) {
					// An edit closes the item only when the incoming state equals the COMPLETED
					// code; otherwise the item stays open with its new data and times.
					closeManualTask(authoredUser, bpmActivityStepDTO, bpmActivityStep, taskCardDTO);
				}
				saveExecutorLog(authoredUser, bpmActivityStepDTO.getWorkItemId(), bpmActivityStepDTO.getActionId(), EXECUTE_LOG_ACTION_TYPE_UPDATE);

			}else if(null != bpmActivityStepDTO.getWorkItemId() && StringUtils.equals(bpmActivityStepDTO.getActionId(), "uibot_manual.task.delete")){
				// 1、修改bpmActivityStep，bpmActivity的data字段
				updateManualTaskBpmData(bpmActivityStepDTO, bpmActivityStep);
				// 2、关闭workItem
				closeManualTask(authoredUser, bpmActivityStepDTO, bpmActivityStep, taskCardDTO);
				// 3、从teamId-userId下删除workItem
				calendarTeamService.deleteMemberWorkItem(authoredUser, bpmActivityStepDTO.getTeamId(), bpmActivityStepDTO.getMemberUserId(), bpmActivityStepDTO.getWorkItemId());

			}else{
				// Unknown actions change nothing, and they reach this point only after the step
				// lookup has succeeded.
				log.warn("[manual-task-{}-{}] workItemId: {}, actionId: {}, do nothing", authoredUser.getUserId(), authoredUser.getTenantId(), bpmActivityStepDTO.getWorkItemId(), bpmActivityStepDTO.getActionId());
			}
		}
	}

	/**
	 * check param
	 *
	 * @param bpmActivityStep
	 */
	private void checkParam(CalendarBpmActivityStepDTO bpmActivityStep){
		// Rejects null or empty data, since both the BK lookup and BK storage read their keys from
		// it.
		if(null == bpmActivityStep.getData() || bpmActivityStep.getData().isEmpty()){
			throw ErrorCodeEnum.CALENDAR_INVALID_PARAM.getBusinessException();
		}
		// Either key is enough: taskCode is preferred later and tmActivityId is the fallback.
		if(!bpmActivityStep.getData().containsKey("taskCode") && !bpmActivityStep.getData().containsKey("tmActivityId")){
			throw ErrorCodeEnum.CALENDAR_INVALID_PARAM.getBusinessException();
		}
	}

	/**
	 * save BK data for workItem
	 *
	 * @param authoredUser
	 * @param workItemId
	 * @param bpmActivityStep
	 * @param taskBkMetadataMap
	 */
	private void saveBKInfoForWorkItem(AuthoredUser authoredUser, Long workItemId, CalendarBpmActivityStepDTO bpmActivityStep, Map<String, TaskBkMetadata> taskBkMetadataMap) {
		// Only taskCode is consulted here. convertBpmActivityStepData runs earlier in
		// createManualTask and copies tmActivityId into taskCode when taskCode is absent, so a
		// request using either key reaches this point with taskCode set.
		if(!bpmActivityStep.getData().containsKey("taskCode")) {
			return;
		}
		String tmActivityId = bpmActivityStep.getData().getString("taskCode");
		if("uibotManualTask".equals(tmActivityId)){
			// uibot手动任务不存储BK
			return;
		}
		List<ParserBo> bkParserList = parseActivityBKInfo(authoredUser, tmActivityId, bpmActivityStep.getData(), taskBkMetadataMap);
		// A missing BK definition is tolerated on creation: the item is kept, just without stored
		// keys.
		if(CollectionUtils.isEmpty(bkParserList)){
			return;
		}
		List<JSONObject> bkDataList = bkParserList.stream().map(ParserBo::getBkInfo).collect(Collectors.toList());
		// The parsed keys are stored with the workitem id as owner, tagged with the literals
		// workitem and calendar; the empty list is passed as the second key collection.
		log.info("[calendar-BK-{}-{}] save BK data.", tmActivityId, workItemId);
		// 存储工作项对应的业务主键
		bkTaskActivityService.insertOriBk(bkDataList, Collections.emptyList(), workItemId,
				authoredUser.getTenantId(), "workitem", "calendar");
	}

	/**
	 * parse bk information for task
	 *
	 * @param authoredUser
	 * @param tmActivityId
	 * @param data
	 * @param taskBkMetadataMap
	 * @return
	 */
	private List<ParserBo> parseActivityBKInfo(AuthoredUser authoredUser, String tmActivityId, JSONObject data, Map<String, TaskBkMetadata> taskBkMetadataMap){
		try {
			// 获取任务BK
			TaskBkMetadata bkMetadata = null;
			// Uses containsKey rather than a null check, so a null metadata result is cached too
			// and an activity without BK is fetched from the theme map only once per batch.
			if(taskBkMetadataMap.containsKey(tmActivityId)) {
				// 使用缓存
				bkMetadata = taskBkMetadataMap.get(tmActivityId);
			}else {
				// 解析元数据，获取BK元数据
				bkMetadata = this.parseTaskBKMetadata(tmActivityId, authoredUser);
				taskBkMetadataMap.put(tmActivityId, bkMetadata);
			}
			// Parsing instances needs all three parts: metadata, BK fields and instance path. If
			// any one is missing, the activity counts as having no BK and an empty list is
			// returned.
			if (null == bkMetadata || MapUtils.isEmpty(bkMetadata.getBkFields()) || StringUtils.isBlank(bkMetadata.getPathInstance())) {
				log.info("[calendar-BK-{}] 作业未定义BK信息", tmActivityId);
				return Collections.emptyList();
			}
			// 获取BK数据
			return parseTaskBKData(tmActivityId, data, bkMetadata);
		} catch (Exception ex) {
			// Every failure is logged and rethrown as CALENDAR_CREATE_TASK_ANALYSIS_BK_ERROR. That
			// includes the empty-BK business exception from parseTaskBKData and theme map errors,
			// so callers see a single error code.
			log.error("[calendar-BK-{}] " + ErrorCodeEnum.CALENDAR_CREATE_TASK_ANALYSIS_BK_ERROR.getErrMsg(), tmActivityId, ex);
			throw ErrorCodeEnum.CALENDAR_CREATE_TASK_ANALYSIS_BK_ERROR.getBusinessException();
		}
	}

	private List<ParserBo> parseTaskBKData(String tmActivityId, JSONObject data, TaskBkMetadata bkMetadata) throws Exception{
		JSONObject bkData = new JSONObject();
		// The payload is nested under processVar because parseTaskBKMetadata builds the metadata
		// with processVar as its root; the two names must match.
		bkData.put("processVar", data);
		List<JSONObject> bkInfo = bkInstanceParser.parse(bkMetadata, bkData);
		// A defined BK that yields no instance is an error, unlike an undefined BK, which returns
		// an empty list upstream.
		if(CollectionUtils.isEmpty(bkInfo)){
			log.error("[calendar-BK-{}]" + ErrorCodeEnum.CALENDAR_CREATE_TASK_ANALYSIS_BK_EMPTY.getErrMsg(), tmActivityId, bkInfo);
			throw ErrorCodeEnum.CALENDAR_CREATE_TASK_ANALYSIS_BK_EMPTY.getBusinessException(JsonUtils.objectToString(bkInfo));
		}
		// Produces one result per BK instance, each paired with the metadata's entity name.
		return bkInfo.stream().map(bk -> new ParserBo(bk, bkMetadata.getEntityName())).collect(Collectors.toList());
	}

	private TaskBkMetadata parseTaskBKMetadata(String tmActivityId, AuthoredUser authoredUser){
		JSONArray metaData = themeMapService.getTmTaskAndActivityBk("activity", tmActivityId, authoredUser);
		// Only the first element of the returned array is used. A null or empty array means the
		// activity has no BK metadata, and the method returns null.
		if (null != metaData && !metaData.isEmpty()) {
			JSONObject metaObj = metaData.getJSONObject(0);
			return new TaskBkMetadata(AbstractBkMetadataParser.constructMetadata(metaObj, "processVar"));
		}
		return null;
	}

	/**
	 * 行事历使用日志
	 * @param authoredUser
	 * @param backlogId
	 * @param actionId
	 */
	private void saveExecutorLog(AuthoredUser authoredUser, Long backlogId, String actionId, Short actionType) {
		CalendarLogDO calendarLogDO = CalendarLogDO.builder()
				.backlogId(backlogId)
				.operatorUserId(authoredUser.getUserId())
				.operatorUserName(authoredUser.getUserName())
				.operatorTenantId(authoredUser.getTenantId())
				.actionId(actionId)
				.actionType(actionType)
				.build();
		// Insert failures are logged and not rethrown, so a usage-log problem does not abort the
		// calendar action that called this method.
		try {
			calendarLogMapper.insert(calendarLogDO);
		} catch (Exception ex) {
			log.warn("insert calendar task executeLog failed, executeLog: {}, error: {}", calendarLogDO, ex.getMessage());
		}
	}

	/**
	 * 向im发送员工待办已解决消息
	 * @param authoredUser  执行人信息
	 * @param bpmActivityStepDTO
	 */
	private void sendTaskStateToIm(AuthoredUser authoredUser, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		String fromUserId = authoredUser.getUserId();
		JSONObject data = bpmActivityStepDTO.getData();
		// Round-trips the JSON through a string to get a plain Map for the key lookup.
		Map<String,Object> dataMap = (Map<String,Object>) JsonUtils.jsonToObject(JsonUtils.objectToString(data), Map.class);
		Object creatorUserId = dataMap.get("creatorUserId");
		// The recipient is the item's creator, and no message is sent without creatorUserId. On
		// the submit path this key comes from the stored data via updateManualTaskBpmData.
		if (null == creatorUserId) {
			return;
		}
		String toUserId = creatorUserId.toString();
		String fromEocId = eocService.getEocEmpInfo(fromUserId, authoredUser);
		EocEmployeeDTO employee = eocService.getEmployeeByUserId(toUserId);
		IMSendMessageDTO messageDTO = new IMSendMessageDTO();
		messageDTO.setFromEocId(fromEocId);
		messageDTO.setFromTenantId(authoredUser.getTenantSid());
		// If the creator has no employee record, the message still goes out, with an empty target
		// eoc id and tenant 0.
		messageDTO.setToEocId(Objects.isNull(employee) ? "" : employee.getId());
		messageDTO.setToTenantId(Objects.nonNull(employee) && null != employee.getTenantSid() ? employee.getTenantSid().longValue() : 0L);
		// The type, ope and subType values and the body type are fixed constants. The whole step
		// DTO is serialised as the body's data.
		messageDTO.setType(100);
		messageDTO.setOpe(0);
		messageDTO.setSubType(2);
		Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put("type", 21);
		bodyMap.put("data", bpmActivityStepDTO);
		messageDTO.setBody(JsonUtils.objectToString(bodyMap));
		pushMsgToIm(authoredUser, messageDTO);
	}

	/**
	 * 推送消息
	 * @param user
	 * @param messageDTO
	 */
	private void pushMsgToIm(AuthoredUser user, IMSendMessageDTO messageDTO){
		// Push errors are only logged; the submit flow and its transaction continue regardless.
		try {
			imService.pushMessage(user.getToken(), messageDTO);
		}catch (Exception e){
			log.warn(e.getMessage(), e);
		}
	}

	/**
	 * 修改工作项
	 *
	 * @param authoredUser
	 * @param bpmActivityStepDTO
	 * @param bpmActivityStep
	 */
	private void editManualTaskBpmData(AuthoredUser authoredUser, CalendarBpmActivityStepDTO bpmActivityStepDTO, BpmActivityStep bpmActivityStep) {
		// 修改data字段
		updateManualTaskBpmData(bpmActivityStepDTO, bpmActivityStep);
		// 更新工作项时间
		Long workItemId = bpmActivityStepDTO.getWorkItemId();
		// The DTO's createTime and planEndTime become the new start and planned end on every
		// linked row; the step row receives createTime only.
		LocalDateTime createTime = bpmActivityStepDTO.getCreateTime();
		LocalDateTime planEndTime = bpmActivityStepDTO.getPlanEndTime();
		// Each wrapper is built with only the id and the fields being changed, then passed to
		// updateById.
		BpmActivityStep bpmActivityStepWrapper = BpmActivityStep.builder().id(bpmActivityStep.getId()).createTime(createTime).build();
		bpmActivityStepMapper.updateById(bpmActivityStepWrapper);
		// Both name columns take taskName from the new data, keeping activityName and
		// tmActivityName equal, as they are at creation.
		BpmActivity bpmActivityWrapper = BpmActivity.builder().id(bpmActivityStep.getActivityId()).createTime(createTime).activityName(bpmActivityStepDTO.getData().getString("taskName")).tmActivityName(bpmActivityStepDTO.getData().getString("taskName")).planEndTime(planEndTime).build();
		bpmActivityMapper.updateById(bpmActivityWrapper);
		BpmActivityWorkitem workItemWrapper = BpmActivityWorkitem.builder().id(workItemId).createTime(createTime).rowMoidfyTime(LocalDateTime.now()).build();
		bpmActivityWorkItemMapper.updateById(workItemWrapper);
		// The backlog is found by workitem id, and its activityId leads to the Activity row
		// updated below.
		Backlog backlog = backlogMapper.selectOneByWorkItemId(workItemId);
		Backlog backlogWrapper = Backlog.builder().id(backlog.getId()).startTime(createTime).endTime(planEndTime).build();
		backlogMapper.updateById(backlogWrapper);
		Activity activityWrapper = Activity.builder().id(backlog.getActivityId()).startTime(createTime).endTime(planEndTime).actualStartTime(createTime).actualEndTime(null).build();
		activityMapper.updateById(activityWrapper);
		// 更新行事历团队成员待办项信息
		TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItemId);
		BacklogEvent backlogEvent = new BacklogEvent(
				BacklogEventDTO
						.builder()
						.taskCardDTO(taskCardDTO)
						.build(),
				OperatorType.EDIT.name(),
				authoredUser);
		asyncEventBus.post(backlogEvent);
	}

	/**
	 * 关闭手动待办
	 * @param authoredUser
	 */
	private void closeManualTask(AuthoredUser authoredUser, CalendarBpmActivityStepDTO bpmActivityStepDTO, BpmActivityStep bpmActivityStep, TaskCardDTO taskCardDTO){
		// Closing proceeds in this order: BpmActivity state and closed time; step state and
		// subState; the workitem through closeBacklogService with the action id; every backlog of
		// the activity; and finally the activity state again through updateBpmActivityState.
		BpmActivity bpmActivityWrapper = BpmActivity.builder().id(bpmActivityStep.getActivityId()).state(bpmActivityStepDTO.getState()).closedTime(LocalDateTime.now()).build();
		bpmActivityMapper.updateById(bpmActivityWrapper);
		BpmActivityStep bpmActivityStepWrapper = BpmActivityStep.builder().id(bpmActivityStep.getId()).state(bpmActivityStepDTO.getState()).subState(bpmActivityStepDTO.getSubState()).build();
		bpmActivityStepMapper.updateById(bpmActivityStepWrapper);
		CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder().id(bpmActivityStepDTO.getWorkItemId()).actionId(bpmActivityStepDTO.getActionId()).subState(bpmActivityStepDTO.getSubState()).build();
		closeBacklogService.closeAndSetActionId(closeAction);
		// Marks every backlog sharing this bpmActivityId as closed, not just the one for this
		// workitem.
		Backlog backlogWrapper = Backlog.builder().bpmActivityId(bpmActivityStep.getActivityId()).closed(Boolean.TRUE).build();
		backlogMapper.updateClosedByBpmActivityId(backlogWrapper);
		bpmActivityMapper.updateBpmActivityState(bpmActivityStep.getActivityId(), bpmActivityStepDTO.getState(), LocalDateTime.now(), false);
		// 发送待办关闭事件
		BacklogEvent backlogEvent = new BacklogEvent(
				BacklogEventDTO
						.builder()
						.taskCardDTO(taskCardDTO)
						.build(),
				OperatorType.CLOSE.name(),
				authoredUser);
		// The card was captured by the caller before closing, and listeners receive it with the
		// CLOSE operator.
		asyncEventBus.post(backlogEvent);

	}

	/**
	 * 更新bpmActivityStep和bpmActivity中的data字段
	 * @param bpmActivityStepDTO
	 * @param bpmActivityStep
	 */
	private void updateManualTaskBpmData(CalendarBpmActivityStepDTO bpmActivityStepDTO, BpmActivityStep bpmActivityStep) {
		// 修改data字段
		if(null != bpmActivityStep){
			// The stored step data is the base. Incoming keys overwrite matching stored keys and
			// new keys are added, while stored keys absent from the request are kept.
			JSONObject newData = JSONObject.fromObject(bpmActivityStep.getData(), jsonConfig);
			JSONObject data = bpmActivityStepDTO.getData();
			Set<Map.Entry<Object, Object>> entrySet = data.entrySet();
			// creatorUserId always comes from the stored data when it is present there, even if
			// the request sent another value. Example: stored {creatorUserId:u1, a:1} merged with
			// incoming {a:2, b:3, creatorUserId:u9} gives {creatorUserId:u1, a:2, b:3}. The
			// request data itself is changed too, which sendTaskStateToIm relies on.
			if (newData.containsKey("creatorUserId")) {
				data.put("creatorUserId", newData.getString("creatorUserId"));
			}
			for (Map.Entry<Object, Object> entry : entrySet) {
				newData.put(entry.getKey(), entry.getValue());

			}
			// The merged JSON is written to both the step and its activity, so their data columns
			// stay identical.
			bpmActivityStepMapper.updateDataByPrimaryKey(bpmActivityStep.getId(), newData.toString());
			bpmActivityMapper.updateDataById(bpmActivityStep.getActivityId(), newData.toString());
		}
	}

	/**
	 * 创建uibot手动待办，挂在租户的虚拟项目（任务）下，工作项只有一个关卡
	 * @param authoredUser
	 * @param task
	 * @param bpmProcess
	 * @param bpmActivityStepDTO
	 * @return
	 */
	private BpmActivityWorkitem createManualTask(AuthoredUser authoredUser, Task task, BpmProcess bpmProcess, CalendarBpmActivityStepDTO bpmActivityStepDTO){
		// transform
		this.convertBpmActivityStepData(authoredUser, bpmActivityStepDTO);
		// 创建关卡
		BpmActivity bpmActivity = this.createBpmActivity(task, bpmProcess, bpmActivityStepDTO);
		// 创建节点
		BpmActivityStep bpmActivityStep = this.createBpmActivityStep(authoredUser, bpmActivity, bpmActivityStepDTO);
		// 创建工作项
		BpmActivityWorkitem workItem = this.createBpmActivityWorkItem(authoredUser, bpmActivityStep, bpmActivityStepDTO);
		// Recorded as backlogId so the usage log on the create path can refer to the new workitem.
		bpmActivityStepDTO.setBacklogId(workItem.getId());
		// 创建任务活动
		ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(bpmProcess.getTmTaskId(), bpmActivity.getActivityId(), bpmProcess.getCompositionId());
		// The Activity needs the define and the new BpmActivity and step rows, and the Backlog
		// then needs the Activity id, so these inserts must stay in this order.
		Activity activity = createActivity(activityDefine, bpmActivity, bpmActivityStep, bpmProcess);
		// 创建卡片
		Backlog backlog = createBacklog(task, bpmActivity, bpmActivityStep, workItem, activity);
		// 将待办项指派至行事历团队
		assignWorkItemToTeamMember(authoredUser, workItem, bpmActivityStepDTO);
		// 监听待办
		ActivityEventDTO activityEventDTO = ActivityEventDTO.builder()
				.activity(activity)
				.bpmActivityStep(bpmActivityStep)
				.bpmActivity(bpmActivity)
				.task(task)
				.backlog(backlog)
				.bpmProcess(bpmProcess)
				.build();
		// Carries every row just created so listeners can process the new item; marked as having
		// no exception before it is posted.
		ActivityEvent event = new ActivityEvent(activityEventDTO, authoredUser);
		event.setHasException(false);
		// 消息监听处理
		asyncEventBus.post(event);
		// 更新团队成员待办数据
		TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
		taskCardDTO.setReAssignAble(false);
		taskCardDTO.setProjectStartTime(taskCardDTO.getStartTime());
		taskCardDTO.setProjectEndTime(taskCardDTO.getEndTime());
		BacklogMqttEvent backlogEvent = new BacklogMqttEvent(
				BacklogEventDTO
						.builder()
						.taskCardDTO(taskCardDTO)
						.task(task)
						.workItem(workItem)
						.activityDefine(activityDefine)
						.build(),
				OperatorType.ADD.name(),
				authoredUser);
		asyncEventBus.post(backlogEvent);
		String taskCode = "";
		// convertBpmActivityStepData already filled taskCode from tmActivityId when it was
		// missing. Only items whose code is not uibotManualTask produce an event-flow message.
		if (bpmActivityStepDTO.getData().containsKey("taskCode")) {
			taskCode = bpmActivityStepDTO.getData().getString("taskCode");
		}
		if (!"uibotManualTask".equals(taskCode)) {
			// createBpmActivityWorkItem sets groupId to 0, so here optType is always add and
			// cardId is the workitem id.
			String optType = workItem.getGroupId() != 0l ? "update" : "add";
			Long cardId = workItem.getGroupId() != 0l ? workItem.getGroupId() : workItem.getId();
			EventFlowSummaryDTO eventFlowSummaryDTO = new EventFlowSummaryDTO();
			eventFlowSummaryDTO.setCardType("workitem");
			eventFlowSummaryDTO.setWorkItemId(workItem.getId());
			eventFlowSummaryDTO.setCardId(cardId);
			eventFlowSummaryDTO.setOptType(optType);
			eventFlowSummaryDTO.setType(EventFlowMqTypeEnum.flowWorkItem);
			eventFlowSummaryDTO.setOperation(PtmMqOperation.ADD);
			eventFlowSummaryDTO.setFlowUser(authoredUser);
			try {
				// The message is sent only after commit, so consumers never see an item whose rows
				// could still roll back. If transaction synchronisation is not active,
				// registration throws; the exception is caught and logged below, and no message is
				// sent.
				TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
					@Override
					public void afterCommit() {
						log.info("transaction commit over ,send message event to eventbus");
						eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowSummaryDTO));
					}
				});
			} catch (Exception e) {
				log.warn("this transaction is not exist:{}", e.getMessage());
			}
		}
		return workItem;
	}

	/**
	 * 行事历 - bpmActivityStepDTO 转换
	 *
	 * @param authoredUser
	 * @param bpmActivityStepDTO
	 */
	private void convertBpmActivityStepData(AuthoredUser authoredUser, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		// Fills defaults in place on the DTO's data object. That object later becomes the stored
		// data of the BpmActivity and its step.
		JSONObject bpmData = bpmActivityStepDTO.getData();
		String planEndTime = bpmData.getString("_planEndTime");
		/**
		 * 补齐缺省参数
		 * 例如-taskName=tmActivityName ,-startTime=createTime，-endTime=planEndTime
		 */
		bpmData.computeIfAbsent("taskName", key -> bpmData.getString("tmActivityName"));
		// Example: data holding only tmActivityId A1 gets taskCode A1, so later taskCode checks
		// treat both request forms alike.
		if(!bpmData.containsKey("taskCode") && bpmData.containsKey("tmActivityId")){
			// taskCode缺失时使用tmActivityId的值
			bpmData.put("taskCode", bpmData.getString("tmActivityId"));
		}
		// computeIfAbsent fills only missing or null keys. startTime defaults to the DTO's
		// createTime, and endTime to the _planEndTime string read above.
		bpmData.computeIfAbsent("startTime", key -> bpmActivityStepDTO.getCreateTime());
		bpmData.computeIfAbsent("endTime", key -> planEndTime);
		// An executorUserId sent by the caller is kept. Otherwise the executor is the team member
		// when memberUserId is non-blank, else the calling user, which is the same rule used for
		// the workitem performer.
		if(!bpmData.containsKey("executorUserId")){
			if(StringUtils.isNotBlank(bpmActivityStepDTO.getMemberUserId())){
				bpmData.put("executorUserId", bpmActivityStepDTO.getMemberUserId());
				bpmData.put("executorUserName", bpmActivityStepDTO.getMemberUserName());
			}else{
				bpmData.put("executorUserId", authoredUser.getUserId());
				bpmData.put("executorUserName", authoredUser.getUserName());
			}
		}
	}

	private Backlog createBacklog(Task task, BpmActivity bpmActivity, BpmActivityStep bpmActivityStep, BpmActivityWorkitem workItem, Activity activity) {
		// The name comes from tmActivityName and the content from activityName, both equal to
		// taskName at creation; times are copied from the Activity row. closed is true exactly
		// when the activity was created in COMPLETED state.
		Backlog backlog = Backlog.builder()
				.id(SnowflakeIdWorker.getInstance().newId())
				.name(bpmActivity.getTmActivityName())
				.taskId(task.getId())
				.activityId(activity.getId())
				.tenantId(task.getTenantId())
				.performerId(workItem.getPerformerId())
				.performerName(workItem.getPerformerName())
				.content(bpmActivity.getActivityName())
				.uri(null)
				.startTime(activity.getStartTime())
				.endTime(activity.getEndTime())
				.closed(ActivityState.COMPLETED.getCode() == bpmActivity.getState() ? Boolean.TRUE : Boolean.FALSE)
				.type(workItem.getType())
				.importance(0)
				.importanceSource(null)
				.bpmActivityId(bpmActivity.getId())
				.readCount(0)
				.bpmActivityStepId(bpmActivityStep.getId())
				.createTime(null)
				.reassignFromId(0L)
				.isExternal(0)
				.engineType(BpmEngineCategoryEnum.TaskEngine.getCategory())
				.build();
		backlogMapper.insert(backlog);
		return backlog;
	}

	private void assignWorkItemToTeamMember(AuthoredUser authoredUser, BpmActivityWorkitem workItem, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		// Links the new workitem and its performer, already resolved to the member or the caller,
		// to the DTO's team through the calendar team service.
		CalendarTeamMemberWorkItemDO memberWorkItem = new CalendarTeamMemberWorkItemDO();
		memberWorkItem.setTenantId(authoredUser.getTenantId());
		memberWorkItem.setWorkitemId(workItem.getId());
		memberWorkItem.setWorkitemPerformerId(workItem.getPerformerId());
		memberWorkItem.setWorkitemPerformerName(workItem.getPerformerName());
		calendarTeamService.assignWorkItemToMember(authoredUser, bpmActivityStepDTO.getTeamId(), Collections.singletonList(memberWorkItem));
	}

	private Activity createActivity(ActivityDefine activityDefine, BpmActivity bpmActivity, BpmActivityStep bpmActivityStep, BpmProcess bpmProcess) {
		// Start and actual start come from the step's createTime, and end from the activity's
		// planEndTime. The state mirrors the step, while activityState starts as UNKNOWN.
		Activity activity = Activity.builder()
				.id(SnowflakeIdWorker.getInstance().newId())
				.bpmProcessId(bpmProcess.getId())
				.taskId(bpmProcess.getTaskId())
				.activityDefineId(activityDefine.getId())
				.startTime(bpmActivityStep.getCreateTime())
				.endTime(bpmActivity.getPlanEndTime())
				.name(activityDefine.getTmActivityName())
				.actualStartTime(bpmActivityStep.getCreateTime())
				.actualEndTime(null)
				.exception(Boolean.FALSE)
				.state(bpmActivityStep.getState())
				.activityState(ActivityState.UNKNOWN)
				.build();
		activityMapper.insert(activity);
		return activity;
	}

	private BpmActivityWorkitem createBpmActivityWorkItem(AuthoredUser authoredUser, BpmActivityStep bpmActivityStep, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		BpmActivityWorkitem workItem = new BpmActivityWorkitem();
		workItem.setId(SnowflakeIdWorker.getInstance().newId());
		workItem.setActivityStepId(bpmActivityStep.getId());
		workItem.setCreateTime(bpmActivityStepDTO.getCreateTime());
		// The performer is the team member when memberUserId is non-blank; otherwise it is the
		// calling user.
		if(StringUtils.isNotBlank(bpmActivityStepDTO.getMemberUserId())){
			workItem.setPerformerId(bpmActivityStepDTO.getMemberUserId());
			workItem.setPerformerName(bpmActivityStepDTO.getMemberUserName());
		}else{
			workItem.setPerformerId(authoredUser.getUserId());
			workItem.setPerformerName(authoredUser.getUserName());
		}
		// A completed state stamps closedTime with the current time. The actionId set here is then
		// replaced by the executeState rule below.
		if (ActivityState.COMPLETED.getCode() == bpmActivityStepDTO.getState()) {
			workItem.setClosedTime(LocalDateTime.now());
			workItem.setActionId(bpmActivityStepDTO.getActionId());
		}
		workItem.setTargetTenantId(bpmActivityStep.getTenantId());
		// workitemId is a random UUID string, separate from the numeric snowflake id.
		workItem.setWorkitemId(UUID.randomUUID().toString());
		workItem.setComment(null);
		workItem.setState(bpmActivityStepDTO.getState());
		workItem.setReassign(null);
		workItem.setRowCreateTime(LocalDateTime.now());
		workItem.setRowMoidfyTime(LocalDateTime.now());
		workItem.setAgentPerformerId(null);
		workItem.setAgentPerformerName(null);
		workItem.setPerformerType(0);
		workItem.setReadCount(0);

		// 仅executeState为1时记录actionId
		Optional<Object> executeStateOpt = Optional.ofNullable(bpmActivityStepDTO.getData()).map(data -> data.get("executeState"));
		// executeState is compared as text, so both 1 and "1" match. Any other value, or a missing
		// key, leaves actionId null.
		if(executeStateOpt.isPresent() && Objects.equals("1",String.valueOf(executeStateOpt.get()))) {
			workItem.setActionId(bpmActivityStepDTO.getActionId());
		}else {
			workItem.setActionId(null);
		}

		workItem.setSubState(bpmActivityStepDTO.getSubState());
		workItem.setOverdueWorkitemId(0L);
		// Type depends on sourceType: null or 0 gives 70. Otherwise it is 72 when the executor in
		// the data is the calling user, else 71. Example: sourceType 1 with executorUserId equal
		// to the caller gives 72.
		if (null == bpmActivityStepDTO.getSourceType() || 0 == bpmActivityStepDTO.getSourceType().intValue()) {
			workItem.setType(70);
		} else {
			if (Objects.equals(authoredUser.getUserId(), bpmActivityStepDTO.getData().getString("executorUserId"))) {
				workItem.setType(72);
			} else {
				workItem.setType(71);
			}
		}
		workItem.setCreateType(0);
		workItem.setApprovalState(null);
		workItem.setFromWorkitemId(null);
		workItem.setImportance(0);
		workItem.setImportanceSource(null);
		workItem.setCommonPerformerId(null);
		// createManualTask checks for groupId 0 to choose add rather than update in the event-flow
		// message.
		workItem.setGroupId(0L);
		bpmActivityWorkItemMapper.insert(workItem);
		return workItem;
	}

	private BpmActivityStep createBpmActivityStep(AuthoredUser authoredUser, BpmActivity bpmActivity, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		BpmActivityStep bpmActivityStep = new BpmActivityStep();
		bpmActivityStep.setId(SnowflakeIdWorker.getInstance().newId());
		bpmActivityStep.setActivityId(bpmActivity.getId());
		bpmActivityStep.setCreateTime(bpmActivityStepDTO.getCreateTime());
		bpmActivityStep.setClosedTime(null);
		bpmActivityStep.setTenantId(authoredUser.getTenantId());
		bpmActivityStep.setBpmnType(bpmActivity.getBpmnType());
		bpmActivityStep.setBpmActivityId("uibotManualTask");
		bpmActivityStep.setBpmActivityName("uibot手动任务");
		bpmActivityStep.setBpmSignReason(null);
		bpmActivityStep.setState(bpmActivityStepDTO.getState());
		bpmActivityStep.setSubState(bpmActivityStepDTO.getSubState());
		// performerId is a one-element JSON array holding the member or, when memberUserId is
		// blank, the caller.
		JSONArray performerIdList = new JSONArray();
		if(StringUtils.isNotBlank(bpmActivityStepDTO.getMemberUserId())){
			performerIdList.add(bpmActivityStepDTO.getMemberUserId());
		}else{
			performerIdList.add(authoredUser.getUserId());
		}
		bpmActivityStep.setPerformerId(performerIdList);
		bpmActivityStep.setWorkitemList(null);
		BpmActivityStepInformer emptyStepInformer = new BpmActivityStepInformer();
		bpmActivityStep.setInformer(JSONObject.fromObject(emptyStepInformer, jsonConfig));
		// The step reuses the activity's data object, which is the DTO data after the defaults
		// were filled.
		bpmActivityStep.setData(bpmActivity.getData());
		bpmActivityStep.setRowCreateTime(LocalDateTime.now());
		bpmActivityStep.setBpmActivityOid(null);
		bpmActivityStep.setSignType(SignCategory.SIGNOR.getValue());
		bpmActivityStep.setTenantName(authoredUser.getTenantName());
		bpmActivityStep.setImportantState(null);
		bpmActivityStepMapper.insert(bpmActivityStep);
		return bpmActivityStep;
	}

	private BpmActivity createBpmActivity(Task task, BpmProcess bpmProcess, CalendarBpmActivityStepDTO bpmActivityStepDTO) {
		BpmActivity bpmActivity = new BpmActivity();
		bpmActivity.setId(SnowflakeIdWorker.getInstance().newId());
		bpmActivity.setBpmProcessId(bpmProcess.getId());
		bpmActivity.setProcessSerialNumber(bpmProcess.getProcessSerialNumber());
		bpmActivity.setActivityId("uibotManualTask");
		bpmActivity.setPerformerId(null);
		bpmActivity.setCreateTime(bpmActivityStepDTO.getCreateTime());
		// closedTime is set only when the activity is created already completed; state and data
		// are taken straight from the DTO.
		if (ActivityState.COMPLETED.getCode() == bpmActivityStepDTO.getState()) {
			bpmActivity.setClosedTime(LocalDateTime.now());
		}
		bpmActivity.setBpmnType("ManualTask");
		bpmActivity.setState(bpmActivityStepDTO.getState());
		bpmActivity.setData(bpmActivityStepDTO.getData());
		bpmActivity.setException(Boolean.FALSE);
		bpmActivity.setBpmSignReason(null);
		// process_EOC becomes the business unit when it is present and non-null; otherwise an
		// empty object is stored.
		if (bpmActivityStepDTO.getData().containsKey("process_EOC") && null != bpmActivityStepDTO.getData().getJSONObject("process_EOC")) {
			bpmActivity.setBusinessUnit(bpmActivityStepDTO.getData().getJSONObject("process_EOC"));
		} else {
			bpmActivity.setBusinessUnit(new JSONObject());
		}
		bpmActivity.setStateData(null);
		bpmActivity.setOriginalBacklogId(0L);
		bpmActivity.setTaskUid(null);
		bpmActivity.setEngineType(task.getEngineType());
		bpmActivity.setPlanEndTime(bpmActivityStepDTO.getPlanEndTime());
		bpmActivity.setSourceTaskUid(null);
		bpmActivity.setActivityName(bpmActivityStepDTO.getData().getString("taskName"));
		bpmActivity.setTmActivityName(bpmActivityStepDTO.getData().getString("taskName"));
		bpmActivity.setTaskType("manual");
		bpmActivityMapper.insert(bpmActivity);
		return bpmActivity;
	}

	/**
	 * 如果租户下uibot自建手动任务项目不存在，则新建一个项目及对应的关系数据(Task, BpmProcess)
	 *
	 * @param tenantId
	 * @return
	 */
	private Task createVirtualManualProjectIfNecessary(String tenantId){
		// 幂等控制
		Task task = checkVirtualManualProjectExist(tenantId);
		// Fast path that skips the lock when the project already exists.
		if(null != task){
			return task;
		}
		return createVirtualManualProject(tenantId);
	}

	/**
	 * 【上锁】创建uibot手动任务项目
	 *
	 * @param tenantId
	 * @return
	 */
	private Task createVirtualManualProject(String tenantId) {
		String lockKey = LOCK_KEY_PREFIX + tenantId;
		Lock lock = lockRegistry.obtain(lockKey);
		Task task;
		boolean locked = false;
		try {
			// Waits up to LOCK_TIME seconds. The existence check is repeated after locking because
			// another caller may have created the project while this one was waiting.
			if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
				locked = true;
				// 加锁后，再检查一次项目是否已创建
				task = checkVirtualManualProjectExist(tenantId);
				if(null != task){
					return task;
				}
				// Called through the proxy so the creation commits in its own transaction before
				// the lock is released in the finally block.
				task = manualTaskService.createTenantVirtualProject(tenantId);
			} else {
				log.error(ErrorCodeEnum.CALENDAR_CREATE_MANUAL_TASK_GET_LOCK_FAILED.getErrMsg(), lockKey);
				throw ErrorCodeEnum.CALENDAR_CREATE_MANUAL_TASK_GET_LOCK_FAILED.getBusinessExceptionWithArgs(lockKey);
			}
		} catch (Exception ex) {
			// Every failure, including the lock timeout thrown just above, is reported as
			// CALENDAR_CREATE_MANUAL_TASK_FAILED.
			log.error(ErrorCodeEnum.CALENDAR_CREATE_MANUAL_TASK_FAILED + "tenantId: {}, error: {}", tenantId, ex.getMessage());
			throw ErrorCodeEnum.CALENDAR_CREATE_MANUAL_TASK_FAILED.getBusinessException();
		} finally {
			// Unlocks only when tryLock succeeded.
			if (locked) {
				lock.unlock();
			}
		}
		return task;
	}

	/**
	 * Public so the self-proxy can apply REQUIRES_NEW. It inserts the Task first, then its
	 * BpmProcess, which needs the Task id.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public Task createTenantVirtualProject(String tenantId) {
		// 初始化项目
		Task task = this.createTask(tenantId);
		// 创建Project的Bpm实例
		this.createBpmProcess(task);
		return task;
	}

	private BpmProcess createBpmProcess(Task task) {
		// The values tmTaskId __uibot__ and empty compositionId are what createManualTask uses to
		// look up the ActivityDefine. taskId links back to the virtual Task, which
		// selectBpmProcessById relies on.
		BpmProcess bpmProcess = BpmProcess.builder()
				.id(SnowflakeIdWorker.getInstance().newId())
				.taskId(task.getId())
				.requesterId("Athena")
				.processId("__uibot__process_id")
				.processSerialNumber("__uibot___" + UUID.randomUUID().toString())
				.mainProcessSerialNumber(null)
				.businessUnit(null)
				.processName(null)
				.subject("{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}")
				.createTime(LocalDateTime.now())
				.state(ActivityState.EXECUTEING.getValue())
				.closedTime(null)
				.sourceIds(null)
				.tmTaskId("__uibot__")
				.dueDate(LocalDateTime.now())
				.personInCharge(null)
				.tenantId(task.getTenantId())
				.emergency(0)
				.changedOriginalSubTaskIds(null)
				.data(new JSONObject())
				.compositionId("")
				.proxyToken(null)
				.subState(10)
				.engineType(BpmEngineCategoryEnum.TaskEngine.getCategory())
				.traceId(null)
				.emergencyValue(0)
				.build();
		bpmProcessMapper.insert(bpmProcess);
		return bpmProcess;
	}

	private Task createTask(String tenantId){
		// tenant_id, tm_task_id __uibot__ and main_task_id set here are exactly the columns
		// checkVirtualManualProjectExist filters on. Changing any one of them makes the lookup
		// miss, and a new project would be created on the next call.
		Task task = new Task();
		// id
		task.setId(SnowflakeIdWorker.getInstance().newId());
		// 项目名称
		task.setName("{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}");
		// 租户id
		task.setTenantId(tenantId);
		// main_task_id
		task.setMainTaskId(ManualTaskConstant.VIRTUAL_PROJECT_MAIN_TASK_ID);
		// tm_task_id
		task.setTmTaskId("__uibot__");
		// person_in_charge
		task.setPersonInCharge("");
		// person_in_charge_name
		task.setPersonInChargeName(null);
		// business_unit
		task.setBusinessUnit(new JSONObject());
		// start_time
		task.setStartTime(LocalDateTime.now());
		// end_time
		task.setEndTime(LocalDateTime.now());
		// eoc_code
		task.setEocCode(null);
		// eoc_name
		task.setEocName(null);
		// eoc_type
		task.setEocType(null);
		// state
		task.setState(ActivityState.EXECUTEING.getCode());
		// importance
		task.setImportance(0);
		// target_id
		task.setTargetId("__uibot__");
		// target_name
		task.setTargetName("{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}");
		// due_date
		task.setDueDate(LocalDateTime.now());
		task.setDueDateName("{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}");
		// source_ids
		task.setSourceIds(null);
		// source_name
		task.setSourceName(null);
		// source_count
		task.setSourceCount(0);
		// create_time
		task.setCreateTime(LocalDateTime.now());
		// closed_time
		task.setClosedTime(null);
		// emergency
		task.setEmergency(0);
		// hide
		task.setHide(Boolean.FALSE);
		// completed_report
		task.setCompletedReport(Boolean.TRUE);
		// start_changed_sub_task_id
		task.setStartChangedSubTaskId(0L);
		// read_count
		task.setReadCount(0);
		// composition_id
		task.setCompositionId("");
		// source_entity_name
		task.setSourceEntityName(null);
		// project_name
		task.setProjectName("{\"zh_TW\":\"行事曆\",\"en_US\":\"Calendar\",\"zh_CN\":\"行事历\"}");
		// tm_pattern
		task.setTmPattern(null);
		// merge_data
		task.setMergeData(null);
		// remark
		task.setRemark("");
		// sub_state
		task.setSubState(0);
		// engineType
		task.setEngineType(BpmEngineCategoryEnum.TaskEngine.getCategory());
		// save
		taskMapper.insert(task);
		return task;
	}

	private Task checkVirtualManualProjectExist(String tenantId) {
		QueryWrapper<Task> wrapper = new QueryWrapper<>();
		// selectOne expects at most one match per tenant; the lock in createVirtualManualProject
		// keeps it that way.
		wrapper.eq("tenant_id", tenantId)
				.eq("tm_task_id", "__uibot__")
				.eq("main_task_id", ManualTaskConstant.VIRTUAL_PROJECT_MAIN_TASK_ID);
		return taskMapper.selectOne(wrapper);
	}
	@Override
	public TaskState getActivityState(AuthoredUser authoredUser, Long backlogId) {
		TaskState taskState = new TaskState();
		// Reads the item's activity data by backlog id; a null result is reported as DELETED.
		ActivityDataBO backLogMap = backlogMapper.getActivityDataByBacklogId(backlogId);
		
		if(backLogMap==null) {
			//如果被删除为null则标识已删除
			taskState.setState(ManualTaskState.DELETED.getValue());
		}else {
			// backlogId in the result is the workitem id returned by the query, not the argument.
			taskState.setBacklogId(backLogMap.getWorkItemId());
			// The finished action maps to a state: empty gives NOTRESOLVE, delete gives DELETED
			// and submit gives RESOLVED. Any other action leaves the state null for the check
			// below.
			if(StringUtils.isEmpty(backLogMap.getFinishedActionId())) {
				taskState.setState(ManualTaskState.NOTRESOLVE.getValue());
			}else if("uibot_manual.task.delete".equals(backLogMap.getFinishedActionId())) {
				taskState.setState(ManualTaskState.DELETED.getValue());
			}else if("uibot_manual.task.submit".equals(backLogMap.getFinishedActionId())) {
				taskState.setState(ManualTaskState.RESOLVED.getValue());
			}
			// 如果backlog_closed=1，判定backlog已关闭，对应状态改为已解决
			if(Objects.isNull(taskState.getState()) && BooleanUtils.isTrue(backLogMap.getBacklogClosed())){
				taskState.setState(ManualTaskState.RESOLVED.getValue());
			}
			JSONObject bpmData = JSONObject.fromObject(backLogMap.getBpmData());
			Object executeState = bpmData.get("executeState");
			if (null != executeState) {
				// executeState is parsed from its string form, so 1 and "1" both give 1.
				taskState.setExecuteState(Short.valueOf(executeState.toString()));
			}
			// 使用计划结束时间判断是否逾期
			taskState.setOverdue(backLogMap.getPlanEndTime().isBefore(LocalDateTime.now()));
			// startTime and endTime are read from the stored data; at creation,
			// convertBpmActivityStepData fills them with defaults when absent. description is
			// optional and becomes null when missing.
			taskState.setStartTime(bpmData.get("startTime").toString());
			taskState.setEndTime(bpmData.get("endTime").toString());
			taskState.setDescription(Objects.toString(bpmData.get("description"), null));

		}

		return taskState;
	}

}
