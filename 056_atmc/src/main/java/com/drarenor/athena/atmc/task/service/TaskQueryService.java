/*
 * Builds a paged work-item report for projects and answers the mobile queries about a supervisor's
 * subordinates and about a user's own backlog items. The report path runs getTaskActivityData →
 * findTaskData → dealActivityData → the BPM and PTM work-item loaders → findWorkitemBk, and ends
 * by assembling one record per project. That path shares three instance maps, so the method is
 * synchronized and clears them at the start of every call. The subordinate methods get user ids
 * from the personnel-structure tree and then query the PTM remote service and the backlog mappers.
 * They merge overdue, exception and calendar counts into the grouped results. searchBacklogByParam
 * combines four sources for the user and their proxy targets, then sorts the result by plan end
 * time.
 */
package com.drarenor.athena.atmc.task.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.util.SummaryMessagesUtils;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.TaskWorkitemMessageMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.dao.TaskQueryServiceMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileBacklogGroupDTO;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileProjectGroupDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.MobilePtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogProjectBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskCardItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.mobile.MobileBacklogDTO;
import com.drarenor.athena.atmc.task.model.taskActivityReport.TaskDataQueryDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.galritor.agile.framework.core.config.JaProperty;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;

/**
 * 任务查询业务
 **/

@Service
public class TaskQueryService {
	private static final Logger log = LoggerFactory.getLogger(TaskQueryService.class);

	@Autowired
	private TaskMapper taskMapper;

	@Autowired
	private BpmProcessMapper bpmProcessMapper;

	@Autowired
	private BpmActivityMapper bpmActivityMapper;

	@Autowired
	private BpmActivityStepMapper bpmActivityStepMapper;

	@Autowired
	private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

	@Autowired
	private BkTaskActivityService bkTaskActivityService;

	@Autowired
	private EocService eocService;

	@Autowired
	private MessageUtils messageUtils;

	// 项目查询记录下属工作项id
	private Map<Long, Set<Long>> taskIdToWorkitemIdMap = new HashMap<>();

	// 项目查询记录工作项所属的项目id
	private Map<Long, Long> workItemToTaskIdMap = new HashMap<>();

	// eoc部门人员map
	private Map<String, List<EocEmployeeDTO.EocEmployeeDepartDTO>> userDeptMap = new HashMap<>();

	/**
	 * Only this exact value selects grouping by performer. In getDepartProjectGroups and
	 * getDepartBacklogGroups, any other non-empty groupType is sent as type 1, which is grouping
	 * by definition code.
	 */
	private static String GROUP_TYPE_MEMBER = "teamMember";

	/**
	 * Only the two list methods check this value, and they use it to require a definition code. A
	 * groupType that is neither this nor teamMember passes validation there and falls into the
	 * code branch.
	 */
	private static String GROUP_TYPE_CODE = "code";

	/**
	 * These keys are read from the caller's request parameter map by the mobile group methods.
	 */
	private static String GROUP_TYPE = "groupType";

	private static String USER_ID = "userId";

	private static String TASK_DEF_CODE = "taskDefCode";

	private static String PROJECT_DEF_CODE = "projectDefCode";

	@Autowired
	private PtmService ptmService;

	@Autowired
	private PtmBacklogMapper ptmBacklogMapper;

	@Autowired
	private PtmTransformService ptmTransformService;

	@Autowired
	private BacklogMapper backlogMapper;

	@Autowired
	private PtmProjectCardMapper ptmProjectCardMapper;

	@Autowired
	private PtmProjectTransformService ptmProjectTransformService;

	@Autowired
	private TodoBacklogQueryService todoBacklogQueryService;

	@Autowired
	private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

	@Autowired
	private UserService userService;

	@Autowired
	private TaskWorkitemMessageMapper taskWorkitemMessageMapper;

	@Autowired
	private ProjectHandleService projectHandleService;

	/**
	 * Runs the paged project query in findTaskData, using the key/value map built by
	 * dealTaskSearchParam.
	 */
	@Autowired
	private TaskQueryServiceMapper taskQueryServiceMapper;

	/**
	 * 工作项汇报
	 * @param authoredUser
	 * @param taskActivityDataDTO
	 * @return
	 */
	public synchronized Map<String, Object> getTaskActivityData(AuthoredUser authoredUser, TaskDataQueryDTO
			taskActivityDataDTO) {
		// 判断查询结束时间距离查询开始时间编者范围，大于3月中断
		if(!this.checkPower(authoredUser, taskActivityDataDTO)){
			// checkPower also returns false when either date is missing. A request with no dates
			// therefore gets this same range error.
			throw ErrorCodeEnum.TASK_ACTIVITY_DATA_START_END_TIME_LARGE.getBusinessException();
		}
		// These maps live on the singleton service and are filled during the call, so leftover
		// entries from an earlier request would attach foreign work items to these projects.
		// Clearing them here, inside the synchronized method, keeps each report isolated.
		taskIdToWorkitemIdMap.clear();
		workItemToTaskIdMap.clear();
		userDeptMap.clear();
		// 获取分页聚合数据
		Map<String, Object> resultMap = new HashMap<>();
		//查询project数据
		IPage<Task> taskPage = this.findTaskData(authoredUser, taskActivityDataDTO);
		// The page's total counts every matching project. The records list built below can be
		// shorter, because projects without a person in charge are skipped.
		List<Task> taskList = taskPage.getRecords();
		if(CollectionUtils.isEmpty(taskList)){
			// An empty page returns a map with neither "total" nor "records", not a zero total.
			return resultMap;
		}

		// Keys are project ids. Collectors.toMap throws IllegalStateException if the page ever
		// holds two rows with the same id.
		Map<Long, Task> taskMap = taskList.stream().collect(Collectors.toMap(Task::getId, Function.identity()));
		// 处理工作项数据信息
		Map<Long, Map<String, Object>> activityMap = this.dealActivityData(taskMap.keySet(), authoredUser, taskMap);

		List<Map> recordList = new ArrayList<>();
		Map<String, Object> projectMap;
		for(Task task : taskList){
			String personInCharge = task.getPersonInCharge();
			if(StringUtils.isEmpty(personInCharge)){
				// Skipped projects still count toward the "total" value taken from the page.
				continue;
			}

			// One remote PTM call is made per project. The business unit is only replaced when a
			// record comes back, so a null response keeps the task's existing value.
			PtmProjectCardRecordDTO ptmProjectCardRecordDTO = ptmService.getProjectCardRecord(task.getId());
			if(ptmProjectCardRecordDTO != null){
				task.setBusinessUnit(ptmProjectCardRecordDTO.getBusinessUnit());
			}

			projectMap = new HashMap<>();
			projectMap.put("projectId", task.getId().toString());
			projectMap.put("projectName", task.getName());
			projectMap.put("projectCreateTime", task.getCreateTime());
			projectMap.put("projectPersonInCharge", personInCharge);
			projectMap.put("projectPersonInChargeName", task.getPersonInChargeName());
			projectMap.put("projectState", task.getState());
			projectMap.put("projectClosedTime", task.getClosedTime());
			projectMap.put("projectCode", task.getTmTaskId());
			// companyId is "" when the business unit is null or has no entries. Otherwise it is
			// whatever eoc_company_id holds, which may be null.
			String companyId = task.getBusinessUnit() != null && task.getBusinessUnit().size() > 0 ?
					task.getBusinessUnit().getString("eoc_company_id") : "";
			projectMap.put("companyId", companyId);

			List<Map<String, Object>> workitemList = new ArrayList<>();
			// The ids come from the shared map filled by the loaders. A PTM backlog id registered
			// without a matching task record has no entry in activityMap, so get returns null for
			// it and null goes into the list.
			Set<Long> workitemIdList = taskIdToWorkitemIdMap.get(task.getId());
			if(!CollectionUtils.isEmpty(workitemIdList)){
				for(Long workitemId : workitemIdList){
					workitemList.add(activityMap.get(workitemId));
				}
			}
			projectMap.put("taskDatas", workitemList);

			List<EocEmployeeDTO.EocEmployeeDepartDTO> chargeDeptList = null;
			// The cache key is the plain concatenation of user id and tenant id. For example, user
			// "u1" in tenant "t9" gives "u1t9".
			String deptKey = personInCharge + authoredUser.getTenantId();
			// Only non-empty department lists are ever cached, so a user with no departments is
			// looked up again for every project they lead.
			if(userDeptMap.containsKey(deptKey) && !CollectionUtils.isEmpty(userDeptMap.get(deptKey))){
				chargeDeptList = userDeptMap.get(deptKey);
			}else{
				// Any failure from the employee service is swallowed. The project is still
				// reported, with projectChargeDepts left null.
				try{
					EocEmployeeDTO eocEmployeeDTO = eocService.getEmployeeByUserId(personInCharge);
					if(eocEmployeeDTO != null && !CollectionUtils.isEmpty(eocEmployeeDTO.getDepts())){
						chargeDeptList = eocEmployeeDTO.getDepts();
						userDeptMap.put(deptKey, chargeDeptList);
					}
				}catch(Exception e){

				}
			}
			projectMap.put("projectChargeDepts", chargeDeptList);

			recordList.add(projectMap);
		}

		// This is the query total, not recordList.size().
		resultMap.put("total", taskPage.getTotal());
		resultMap.put("records", recordList);

		return resultMap;
	}

	/**
	 * 获取project数据
	 * @param authoredUser
	 * @param taskActivityDataDTO
	 * @return
	 */
	private IPage<Task> findTaskData(AuthoredUser authoredUser, TaskDataQueryDTO taskActivityDataDTO){
		// The whole filter, including tenant scoping, comes from dealTaskSearchParam.
		Map<String, Object> queryMap = this.dealTaskSearchParam(authoredUser, taskActivityDataDTO);
		// A null page becomes 0 and a null page size becomes 100. Both values go unchanged into
		// the MyBatis-Plus Page.
		int pageNum = taskActivityDataDTO.getPage() == null ?  0 : taskActivityDataDTO.getPage();
		int pageSize = taskActivityDataDTO.getPageSize() == null ? 100 : taskActivityDataDTO.getPageSize();
		Page page = new Page<Task>(pageNum, pageSize);
		IPage<Task> taskPage = taskQueryServiceMapper.findProjectByParam(queryMap, page);
		return taskPage;
	}

	/**
	 * 处理task数据信息查询条件
	 * @param authoredUser
	 * @param taskActivityDataDTO
	 * @return
	 */
	private Map<String, Object> dealTaskSearchParam(AuthoredUser authoredUser, TaskDataQueryDTO taskActivityDataDTO){
		Map<String, Object> queryMap = Maps.newHashMap();
		// Every project query is scoped to the caller's tenant.
		queryMap.put("tenant_id", authoredUser.getTenantId());
		List<String> projectCodeList = taskActivityDataDTO.getProjectCodes();
		if(!CollectionUtils.isEmpty(projectCodeList)){
			// The key stays absent when no codes are given, so the mapper's SQL applies no
			// project-code filter in that case.
			queryMap.put("tm_task_id", projectCodeList);
		}

		Boolean pending = taskActivityDataDTO.getPending();
		// A null pending flag counts as false, and the resolved flag is always passed to the
		// query.
		pending = pending == null ? false : pending;
		queryMap.put("pending", pending);
		if(pending){
			// Pending mode filters by state 3 only and ignores the date range. checkPower still
			// requires both dates, though.
			queryMap.put("state", 3);
		}else{
			if(!StringUtils.isEmpty(taskActivityDataDTO.getProjectStartDate())){
				// The dates are passed as strings with a time-of-day suffix appended. How they are
				// compared is decided in the mapper SQL.
				queryMap.put("projectStartDate", taskActivityDataDTO.getProjectStartDate() + " 00:00:00'");
			}
			if(!StringUtils.isEmpty(taskActivityDataDTO.getProjectEndDate())){
				queryMap.put("projectEndDate", taskActivityDataDTO.getProjectEndDate() + " 00:00:00'");
			}
		}

		return queryMap;
	}


	/**
	 * Loads every work item of the given projects from the BPM tables and from the PTM backlog,
	 * then attaches business keys to each one. It returns a map from work-item or backlog id to
	 * its report row, and as a side effect fills taskIdToWorkitemIdMap and workItemToTaskIdMap.
	 */
	private Map<Long, Map<String, Object>> dealActivityData(Set<Long> taskIdList, AuthoredUser authoredUser,
															Map<Long, Task> taskMap){
		String tenantId = authoredUser.getTenantId();
		// 获取工作项信息值
		long t1 = System.currentTimeMillis();
		// BPM rows are loaded first. Because PTM rows are merged in with putAll, a PTM backlog id
		// equal to a BPM work-item id replaces the BPM row.
		Map<Long, Map<String, Object>> workitemMap = this.findWorkitemDataNew(tenantId, taskIdList);
		Map<Long, Map<String, Object>> ptmWorkitemMap = null;
		// The "dealActivityData" property, true by default, selects the joined-query PTM loader;
		// false selects the entity-list loader. Both return rows of the same shape and register
		// ids in the shared maps the same way.
		if(JaProperty.getBoolean("dealActivityData", true)) {
			ptmWorkitemMap = this.findPtmWorkItemDataNew(tenantId, taskIdList);
		}else {
			ptmWorkitemMap = this.findPtmWorkItemDataNewOld(tenantId, taskIdList);
		}
		workitemMap.putAll(ptmWorkitemMap);
		long t2 = System.currentTimeMillis();
		System.out.println("获取任务信息需要的时间："+(t2-t1));
		// 获取工作项对应的业务数据
		long t3 = System.currentTimeMillis();
		// A fresh mutable list is passed because findWorkitemBk appends to it and removes from it.
		Map<Long, List> workitemBkMap = this.findWorkitemBk(authoredUser, new ArrayList<>(workitemMap.keySet()), taskMap, workitemMap);
		long t4 = System.currentTimeMillis();
		System.out.println("获取业务数据需要的时间："+(t4-t3));

		// 处理返回值
		for(Long workitemId : workitemMap.keySet()){
			Map<String, Object> workitemData = workitemMap.get(workitemId);
			workitemData.put("businessDatas", workitemBkMap.get(workitemId));
			workitemData.remove("bpmData");
			workitemData.remove("businessUnit");
		}

		return workitemMap;
	}

	/**
	 * 获取这些项目下所有的工作项列表
	 * @param taskIdList
	 * @return
	 */
	private Map<Long, Map<String, Object>> findWorkitemDataNew(String tenantId, Set<Long> taskIdList){
		// The returned rows are keyed by work-item id, and each project's work-item ids are also
		// recorded in the shared maps for getTaskActivityData and findWorkitemBk.
		Map<Long, Map<String, Object>> workitemMap = new HashMap<>();
		QueryWrapper queryWrapper = new QueryWrapper();
		// taskIdList is never empty here, because getTaskActivityData returns early on an empty
		// page.
		queryWrapper.in("task_id", taskIdList);
		List<BpmProcess> bpmProcessList = bpmProcessMapper.selectList(queryWrapper);
		if(CollectionUtils.isEmpty(bpmProcessList)){
			return workitemMap;
		}
		// This maps process id to project id. toMap throws IllegalStateException if the process
		// query returns the same id twice.
		Map<Long, Long> processToTaskIdMap = bpmProcessList.stream().collect(Collectors.toMap(BpmProcess::getId, BpmProcess::getTaskId));

		// Each result row is a map that carries bpmProcessId, workItemId, activity and state
		// columns, plus the step data under "data".
		List<Map<String, Object>> workitemList = bpmActivityWorkitemMapper.selectByProcessIds(processToTaskIdMap.keySet());
		if(CollectionUtils.isEmpty(workitemList)){
			return workitemMap;
		}
		for(Map<String, Object> workitemData : workitemList){
			Long bpmProcessId = Long.valueOf(workitemData.get("bpmProcessId").toString());
			Long taskId = processToTaskIdMap.get(bpmProcessId);
			Long workitemId = Long.valueOf(workitemData.get("workItemId").toString());

			// The Set collapses a work item that shows up twice for the same project.
			if(taskIdToWorkitemIdMap.containsKey(taskId)){
				taskIdToWorkitemIdMap.get(taskId).add(workitemId);
			}else{
				Set<Long> set = new HashSet<>();
				set.add(workitemId);
				taskIdToWorkitemIdMap.put(taskId, set);
			}

			// This reverse lookup lets findWorkitemBk find the owning project's tmTaskId when it
			// computes keys from bpmData.
			workItemToTaskIdMap.put(workitemId, taskId);

			Map<String, Object> activityDataMap = new HashMap<>();
			// "taskId" here holds the work-item id as a string. "taskCode" holds the activity id,
			// which findWorkitemBk later passes as the task code for business-key lookup.
			activityDataMap.put("taskId", workitemId.toString());
			activityDataMap.put("taskName", workitemData.get("tmActivityName"));
			activityDataMap.put("taskCode",workitemData.get("activityId"));
			activityDataMap.put("taskState", workitemData.get("state"));
			activityDataMap.put("planEndTime", workitemData.get("planEndTime"));
			activityDataMap.put("taskClosedTime", workitemData.get("closedTime"));
			activityDataMap.put("bpmData",workitemData.get("data"));
			activityDataMap.put("businessUnit",workitemData.get("businessUnit"));
			workitemMap.put(workitemId, activityDataMap);
		}
		return workitemMap;
	}

	/**
	 * Loads PTM backlog rows for the given project card ids with one joined mapper query, then
	 * fetches their task records from the PTM service in a single call. The result has the same
	 * row shape as the BPM loader and is keyed by backlog id.
	 */
	private Map<Long, Map<String, Object>> findPtmWorkItemDataNew(String tenantId, Set<Long> taskIdList){
		Map<Long, Map<String, Object>> workitemMap = new HashMap<>();
		StopWatch stopWatch = new StopWatch();
		stopWatch.start("selectBacklogByProjectCardId-new");
		// Only this query is timed. The elapsed time is logged at info level under the "-new"
		// label.
		List<PtmBacklogProjectBO> ptmBacklogList = ptmBacklogMapper.selectBacklogByProjectCardId(new ArrayList<>(taskIdList));
		stopWatch.stop();
		log.info("查询项目下任务数据耗时-{}:{}ms", "selectBacklogByProjectCardId-new", stopWatch.getLastTaskTimeMillis());
		if(CollectionUtils.isEmpty(ptmBacklogList)){
			return workitemMap;
		}
		// distinct() stops a task shared by several backlog rows from being requested more than
		// once.
		List<PtmTaskRecordBO> recordList = ptmService.getTaskRecordByTaskIds(ptmBacklogList.stream().map(PtmBacklogProjectBO::getTaskId).distinct().collect(Collectors.toList()), true);
		Map<Long, PtmTaskRecordBO> recordMap = Maps.newHashMap();
		if(!CollectionUtils.isEmpty(recordList)) {
			// Records are keyed by their id, which the loop matches against each backlog row's
			// task id. toMap throws on duplicate record ids.
			recordMap = recordList.stream().collect(Collectors.toMap(PtmTaskRecordBO::getId, e -> e));
		}

		for(PtmBacklogProjectBO ptmBacklog : ptmBacklogList){
			PtmTaskRecordBO ptmTaskCardDataDTO = recordMap.get(ptmBacklog.getTaskId());
			// The backlog id is registered under its project card even when no task record was
			// found, yet in that case it gets no row below.
			if(taskIdToWorkitemIdMap.containsKey(ptmBacklog.getProjectCardId())){
				taskIdToWorkitemIdMap.get(ptmBacklog.getProjectCardId()).add(ptmBacklog.getBacklogId());
			}else{
				Set<Long> set = new HashSet<>();
				set.add(ptmBacklog.getBacklogId());
				taskIdToWorkitemIdMap.put(ptmBacklog.getProjectCardId(), set);
			}

			workItemToTaskIdMap.put(ptmBacklog.getBacklogId(), ptmBacklog.getProjectCardId());
			if(ptmTaskCardDataDTO != null) {
				Map<String, Object> activityDataMap = new HashMap<>();
				activityDataMap.put("taskId", ptmBacklog.getBacklogId().toString());
				activityDataMap.put("taskName", ptmTaskCardDataDTO.getTaskName());
				activityDataMap.put("taskCode", ptmTaskCardDataDTO.getTaskDefCode());
				activityDataMap.put("taskState", ptmTaskCardDataDTO.getState());
				activityDataMap.put("planEndTime", ptmTaskCardDataDTO.getPlanEndTime());
				activityDataMap.put("taskClosedTime", ptmTaskCardDataDTO.getClosedTime());
				activityDataMap.put("bpmData", ptmTaskCardDataDTO.getData());
				activityDataMap.put("businessUnit", ptmTaskCardDataDTO.getBusinessUnit());
				// workItemId is kept so that findWorkitemBk also looks up stored business keys
				// under the PTM work-item id.
				activityDataMap.put("workItemId", ptmBacklog.getWorkItemId());
				workitemMap.put(ptmBacklog.getBacklogId(), activityDataMap);
			}
		}

		return workitemMap;
	}

	/**
	 * Does the same as findPtmWorkItemDataNew, but loads whole PtmBacklog entities with an IN
	 * filter on project_card_id instead of the joined query. It logs its time under the "-old"
	 * label.
	 */
	private Map<Long, Map<String, Object>> findPtmWorkItemDataNewOld(String tenantId, Set<Long> taskIdList){
		Map<Long, Map<String, Object>> workitemMap = new HashMap<>();
		StopWatch stopWatch = new StopWatch();
		stopWatch.start("selectBacklogByProjectCardId-old");
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.in("project_card_id", taskIdList);
		List<PtmBacklog> ptmBacklogList =  ptmBacklogMapper.selectList(queryWrapper);
		stopWatch.stop();
		log.info("查询项目下任务数据耗时-{}:{}ms", "selectBacklogByProjectCardId-old", stopWatch.getLastTaskTimeMillis());
		if(CollectionUtils.isEmpty(ptmBacklogList)){
			return workitemMap;
		}
		// Task ids are de-duplicated before the single remote record lookup.
		List<PtmTaskRecordBO> recordList = ptmService.getTaskRecordByTaskIds(ptmBacklogList.stream().map(PtmBacklog::getTaskId).distinct().collect(Collectors.toList()), true);
		Map<Long, PtmTaskRecordBO> recordMap = Maps.newHashMap();
		if(!CollectionUtils.isEmpty(recordList)) {
			recordMap = recordList.stream().collect(Collectors.toMap(PtmTaskRecordBO::getId, e -> e));
		}

		for(PtmBacklog ptmBacklog : ptmBacklogList){
			PtmTaskRecordBO ptmTaskCardDataDTO = recordMap.get(ptmBacklog.getTaskId());
			// This registers the backlog under its project card exactly as the joined-query loader
			// does.
			if(taskIdToWorkitemIdMap.containsKey(ptmBacklog.getProjectCardId())){
				taskIdToWorkitemIdMap.get(ptmBacklog.getProjectCardId()).add(ptmBacklog.getBacklogId());
			}else{
				Set<Long> set = new HashSet<>();
				set.add(ptmBacklog.getBacklogId());
				taskIdToWorkitemIdMap.put(ptmBacklog.getProjectCardId(), set);
			}

			workItemToTaskIdMap.put(ptmBacklog.getBacklogId(), ptmBacklog.getProjectCardId());
			// A backlog whose task record is missing is registered in the shared maps but has no
			// report row.
			if(ptmTaskCardDataDTO != null) {
				Map<String, Object> activityDataMap = new HashMap<>();
				activityDataMap.put("taskId", ptmBacklog.getBacklogId().toString());
				activityDataMap.put("taskName", ptmTaskCardDataDTO.getTaskName());
				activityDataMap.put("taskCode", ptmTaskCardDataDTO.getTaskDefCode());
				activityDataMap.put("taskState", ptmTaskCardDataDTO.getState());
				activityDataMap.put("planEndTime", ptmTaskCardDataDTO.getPlanEndTime());
				activityDataMap.put("taskClosedTime", ptmTaskCardDataDTO.getClosedTime());
				activityDataMap.put("bpmData", ptmTaskCardDataDTO.getData());
				activityDataMap.put("businessUnit", ptmTaskCardDataDTO.getBusinessUnit());
				activityDataMap.put("workItemId", ptmBacklog.getWorkItemId());
				workitemMap.put(ptmBacklog.getBacklogId(), activityDataMap);
			}
		}

		return workitemMap;
	}

	/**
	 * 获取这些项目下所有的工作项列表
	 * @param taskIdList
	 * @return
	 */
	@Deprecated
	private Map<Long, Map<String, Object>> findWorkitemData(Set<Long> taskIdList){
		Map<Long, Map<String, Object>> workitemMap = new HashMap<>();
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.in("task_id", taskIdList);
		List<BpmProcess> bpmProcessList = bpmProcessMapper.selectList(queryWrapper);
		if(CollectionUtils.isEmpty(bpmProcessList)){
			return workitemMap;
		}
		// This maps process id to project id, used at the end to walk from each work item back to
		// its project.
		Map<Long, Long> processToTaskIdMap = bpmProcessList.stream().collect(Collectors.toMap(BpmProcess::getId, BpmProcess::getTaskId));

		queryWrapper = new QueryWrapper();
		queryWrapper.in("bpm_process_id", processToTaskIdMap.keySet());
		List<BpmActivity> bpmActivityList = bpmActivityMapper.selectList(queryWrapper);
		if(CollectionUtils.isEmpty(bpmActivityList)){
			return workitemMap;
		}
		// Activities are keyed by their own id, so each step can be matched to its activity.
		Map<Long, BpmActivity> bpmActivityMap = bpmActivityList.stream().collect(Collectors.toMap(BpmActivity::getId, Function.identity()));

		queryWrapper = new QueryWrapper();
		queryWrapper.in("activity_id", bpmActivityMap.keySet());
		List<BpmActivityStep> activityStepList = bpmActivityStepMapper.selectList(queryWrapper);
		if(CollectionUtils.isEmpty(activityStepList)){
			return workitemMap;
		}
		// Steps are keyed by step id, so each work item can be matched to its step.
		Map<Long, BpmActivityStep> activityStepToActityIdMap = activityStepList.stream().collect(Collectors.toMap(BpmActivityStep::getId, Function.identity()));

		queryWrapper = new QueryWrapper();
		queryWrapper.in("activity_step_id", activityStepToActityIdMap.keySet());
		List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
		if(CollectionUtils.isEmpty(workitemList)){
			return workitemMap;
		}
		// The shared maps are only cleared once all four queries have returned rows. An early
		// return leaves them as they were.
		taskIdToWorkitemIdMap.clear();
		workItemToTaskIdMap.clear();
		for(BpmActivityWorkitem workitem : workitemList){
			// This walks back up the chain, work item → step → activity → process → project id.
			BpmActivityStep bpmActivityStep = activityStepToActityIdMap.get(workitem.getActivityStepId());
			BpmActivity bpmActivity = bpmActivityMap.get(bpmActivityStep.getActivityId());
			Long taskId = processToTaskIdMap.get(bpmActivity.getBpmProcessId());

			if(taskIdToWorkitemIdMap.containsKey(taskId)){
				taskIdToWorkitemIdMap.get(taskId).add(workitem.getId());
			}else{
				Set<Long> set = new HashSet<>();
				set.add(workitem.getId());
				taskIdToWorkitemIdMap.put(taskId, set);
			}

			workItemToTaskIdMap.put(workitem.getId(), taskId);

			Map<String, Object> activityDataMap = new HashMap<>();
			activityDataMap.put("taskId", workitem.getId().toString());
			activityDataMap.put("taskName", bpmActivity.getTmActivityName());
			activityDataMap.put("taskCode",bpmActivity.getActivityId());
			activityDataMap.put("taskState", workitem.getState());
			activityDataMap.put("planEndTime", bpmActivity.getPlanEndTime());
			activityDataMap.put("taskClosedTime", workitem.getClosedTime());
			// Here bpmData comes from the step entity, while the newer loader takes it from the
			// "data" column.
			activityDataMap.put("bpmData",bpmActivityStep.getData());
			workitemMap.put(workitem.getId(), activityDataMap);
		}

		return workitemMap;
	}

	/**
	 * 获取工作项对应的业务数据
	 * @return
	 */
	private Map<Long,List> findWorkitemBk(AuthoredUser authoredUser, List<Long> workitemIdList, Map<Long, Task> taskMap, Map<Long, Map<String, Object>> workitemMap){
		Map<Long,List> workitemBkMap = new HashMap<>();

		// This appends each row's workItemId to the caller's list. BPM rows have no such key, so
		// MapUtils.getLong yields null, and the list can end up holding nulls and duplicates.
		workitemMap.forEach((k,v) -> {workitemIdList.add(MapUtils.getLong(v, "workItemId"));});
		// Stored keys are fetched for the tenant in one call. Each returned row carries the owning
		// id under "cardId" and one key under "bk".
		List<Map> dataList = bkTaskActivityService.selectBusinessKeyByTaskId(authoredUser.getTenantId(), workitemIdList);
		if(!CollectionUtils.isEmpty(dataList)){
			for(Map bkData : dataList){
				// Because workitemId is a Long, remove(Object) is used, which drops the first
				// matching entry. Whatever ids are left after the loop have no stored key.
				Long workitemId = Long.valueOf(bkData.get("cardId").toString());
				workitemIdList.remove(workitemId);
				if(workitemBkMap.containsKey(workitemId)){
					workitemBkMap.get(workitemId).add(bkData.get("bk"));
				}else{
					List<Object> bkList = new ArrayList<>();
					bkList.add(bkData.get("bk"));
					workitemBkMap.put(workitemId, bkList);
				}
			}
		}
		// Any exception skips the current id, including those thrown for ids that have no entry in
		// workitemMap or workItemToTaskIdMap, such as the appended workItemId values.
		for(Long workitemId : workitemIdList){
			try{
				Long taskId = workItemToTaskIdMap.get(workitemId);
				Task task = taskMap.get(taskId);
				Map<String, Object> workitemData = workitemMap.get(workitemId);
				Object data = workitemData.get("bpmData");
				// An item without bpmData gets no keys and stays absent from the result.
				if(data == null){
					continue;
				}
				// The value is converted into a net.sf JSONObject by serialising it to a JSON
				// string and parsing it back.
				JSONObject bpmData = JSONObject.fromObject(JsonUtils.objectToString(data));
				// The key service receives the owning project's tmTaskId, the row's taskCode and
				// the parsed data. It answers with "complex" and/or "simple" entries.
				Map<String, Object> bkMap = bkTaskActivityService.getTmBusinessKeyNew(task.getTmTaskId(), workitemData.get("taskCode").toString(), bpmData);
				List<JSONObject> bkValueList = new ArrayList<>();
				if(bkMap.containsKey("complex")){
					bkValueList = JSONArray.fromObject(bkMap.get("complex"));
				}
				List<Object> bkObjectValueList = new ArrayList<>();
				if(bkMap.containsKey("simple")){
					bkObjectValueList = JSONArray.fromObject(bkMap.get("simple"));
				}

				// 将获取到的业务关键值存储到数据库
				bkTaskActivityService.insertOriBk(bkValueList, bkObjectValueList,
						workitemId, task.getTenantId(), "workitem");
				// Complex keys are listed before simple ones.
				List<Object> bkList = new ArrayList<>();
				bkList.addAll(bkValueList);
				bkList.addAll(bkObjectValueList);
				workitemBkMap.put(workitemId, bkList);
			}catch(Exception e){
				continue;
			}

		}

		return workitemBkMap;
	}

	/**
	 * 判断查询结束时间距离查询开始时间编者范围，大于3月中断
	 * @param taskActivityDataDTO
	 * @return
	 */
	private boolean checkPower(AuthoredUser authoredUser, TaskDataQueryDTO taskActivityDataDTO){
		// Returns false when either date is missing or when the whole-month span is above 3. A
		// date that does not match yyyy-MM-dd throws DateTimeParseException from LocalDate.parse.
		boolean result = true;
		String startDateStr = taskActivityDataDTO.getProjectStartDate();
		String endDateStr = taskActivityDataDTO.getProjectEndDate();
		if(StringUtils.isEmpty(startDateStr) || StringUtils.isEmpty(endDateStr)){
			return false;
		}

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		LocalDate startDate = LocalDate.parse(taskActivityDataDTO.getProjectStartDate(), formatter);
		LocalDate endDate = LocalDate.parse(taskActivityDataDTO.getProjectEndDate(), formatter);
		Period period = Period.between(startDate, endDate);
		// toTotalMonths ignores leftover days. A start on the 1st with an end on the 15th three
		// months later gives 3 months and 14 days, which is 3 and passes. An end on the 1st four
		// months later gives 4, which fails. An end before the start gives a negative count, which
		// passes.
		long months = period.toTotalMonths();
		if(months > 3){
			result = false;
		}

		return result;
	}

	/**
	 * 获取该用户的下属的userId列表
	 * @param user
	 * @return
	 */
	public List<String> getDepartUserIds(AuthoredUser user){
		// A user who is not a department director gets an empty list without the member lookup
		// being made.
		List<String> list = new ArrayList<>();
		// 获取eoc部门接口，判断当前用户是否部门主管
		if(!eocService.isDeptDirector(user.getUserId())){
			return list;
		}
		// 如果是部门主管，获取eoc部门和个人的数据
		List<EocDeptEmployeeDTO> employeeDTOList = eocService.getUserByDirectorId(user.getUserId());
		List<String> userIdList = new ArrayList<>();
		for(EocDeptEmployeeDTO employeeDTO : employeeDTOList){
			// The director appears among their own department's employees and is excluded, so only
			// subordinates are returned.
			if(Objects.equals (employeeDTO.getUserId(), user.getUserId())) {
				continue;
			}
			userIdList.add(employeeDTO.getUserId());
		}
		return userIdList;
	}

	/**
	 * Collects the user ids of every employee leaf in the personnel-structure tree returned for
	 * this user.
	 */
	private List<String> getProjectDepartUserIds(AuthoredUser user){
		PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(user);
		// getData is iterated without a null check on the VO. An empty or null list simply gives
		// no ids.
		List<PersonnelStructureDTO> personnelStructureDTOS = personnelStructureVO.getData();
		List<String> userIds = new ArrayList<>();
		getProjectDepartChildren(personnelStructureDTOS, userIds);
		return userIds;
	}

	/**
	 * Depth-first walk that fills userIds in place. A node with children is only descended into
	 * and is never collected itself. A childless node is collected only when its type is EMPLOYEE.
	 * Repeated user ids are not removed.
	 */
	private List<String> getProjectDepartChildren(List<PersonnelStructureDTO> personnelStructureDTOS, List<String> userIds){
		if(CollectionUtils.isEmpty(personnelStructureDTOS)){
			return userIds;
		}
		for (PersonnelStructureDTO personnelStructureDTO : personnelStructureDTOS) {
			if(!CollectionUtils.isEmpty(personnelStructureDTO.getChildren())){
				getProjectDepartChildren(personnelStructureDTO.getChildren(), userIds);
			}else{
				if(PersonnelStructureEnum.EMPLOYEE.getType().equals(personnelStructureDTO.getType())){
					userIds.add(personnelStructureDTO.getUserId());
				}
			}
		}
		return userIds;
	}

	/**
	 * 我部下的项目
	 * @param user
	 * @param paramMap
	 * @return
	 */
	public List<MobileProjectGroupDTO> getDepartProjectGroups(AuthoredUser user, Map<String, String> paramMap){
		// 判断groupType是否为空
		if(!paramMap.containsKey(GROUP_TYPE) || StringUtils.isEmpty(paramMap.get(GROUP_TYPE))){
			// A missing or empty groupType is rejected before any remote call.
			throw new IllegalArgumentException("grouptype is empty");
		}
		// 判断是按人员组还是主数据分组
		String groupType = paramMap.get(GROUP_TYPE);

		// 获取我部门下所有人员列表
		List<String> userIds = getProjectDepartUserIds(user);
		// With no subordinates, an empty list is returned without calling PTM.
		if(CollectionUtils.isEmpty(userIds)){
			return new ArrayList<>();
		}

		// teamMember groups by person (0). Every other value groups by definition code (1).
		Integer type = GROUP_TYPE_MEMBER.equals(groupType) ? 0 : 1;
		return ptmService.getMobileDepartProjectGroup(userIds, type);
	}

	/**
	 * 我部下的任务
	 * @param user
	 * @param paramMap
	 * @return
	 */
	public List<MobileBacklogGroupDTO> getDepartBacklogGroups(AuthoredUser user, Map<String, String> paramMap){
		// Validates groupType the same way as the project variant before any lookups.
		if(!paramMap.containsKey(GROUP_TYPE) || StringUtils.isEmpty(paramMap.get(GROUP_TYPE))){
			throw new IllegalArgumentException("grouptype is empty");
		}
		// 判断是按人员组还是主数据分组
		String groupType = paramMap.get(GROUP_TYPE);

		// 获取我部门下所有人员列表
		List<String> userIds = getProjectDepartUserIds(user);
		if(CollectionUtils.isEmpty(userIds)){
			return new ArrayList<>();
		}

		// 去获取部下的工作项分组信息
		Integer type = GROUP_TYPE_MEMBER.equals(groupType) ? 0 : 1;
		// These PTM group counts are the base, and overdue, exception and calendar counts are
		// added on top of them.
		List<MobileBacklogGroupDTO> groupDTOList = ptmService.getMobileDepartBacklogGroup(userIds, type);
		// 需要额外统计逾期和例外事项的数据
		Map<String, Map<String, Integer>> specialGroupMap = new HashMap<>();
		Map<String, Object> groupKeyNameMap = new HashMap<>();
		// 查询逾期和例外数据
		List<Map<String, Object>> overdueEexceptionList = null;
		if(GROUP_TYPE_MEMBER.equals(groupType)){
			// Overdue and exception rows are counted per group by the PTM backlog mapper, keyed by
			// performer or by task definition code.
			overdueEexceptionList = ptmBacklogMapper.groupCountByPerformerId(user.getTenantId(), userIds);
		}else{
			overdueEexceptionList = ptmBacklogMapper.groupCountByTaskDefCode(user.getTenantId(), userIds);
		}
		// 处理逾期和例外数据
		this.dealOverdueEexceptionData(specialGroupMap, groupKeyNameMap, overdueEexceptionList, groupType);
		// 查询审批数据
		List<Map> calendarList = null;
		if(GROUP_TYPE_MEMBER.equals(groupType)){
			// Calendar (approval) counts come from the flow backlog table. Grouping by code uses
			// the activity id.
			calendarList = backlogMapper.groupCalendarByPerformerId(user.getTenantId(), userIds);
		}else{
			calendarList = backlogMapper.groupCalendarByTmActivityId(user.getTenantId(), userIds);
		}
		// This adds the calendar counts onto entries that already exist and creates entries for
		// new group keys.
		this.countSpecialBacklog(specialGroupMap, groupKeyNameMap, calendarList, groupType);

		// 统计ROC数据和任务本身的数据，并返回
		return this.countAllBacklogGroup(groupDTOList, groupType, specialGroupMap, groupKeyNameMap);
	}

	/**
	 * 处理逾期和例外的数据
	 * @param specialGroupMap
	 * @param groupKeyNameMap
	 * @param overdueEexceptionList
	 * @param groupType
	 */
	private void dealOverdueEexceptionData(Map<String, Map<String, Integer>> specialGroupMap, Map<String, Object> groupKeyNameMap,
										   List<Map<String, Object>> overdueEexceptionList, String groupType){
		// Every row becomes one group entry. The overdue and exception counts are all booked as
		// advancedNum.
		if(CollectionUtils.isEmpty(overdueEexceptionList)){
			return;
		}
		// Rows are keyed by "groupKey". Collectors.toMap throws IllegalStateException if the query
		// returns the same key twice.
		Map overdueExceptionGrouMap = overdueEexceptionList.stream().collect(Collectors.toMap(x -> x.get("groupKey"),
			Function.identity()));
		for(Object key : overdueExceptionGrouMap.keySet()){
			// A JSON round trip turns the row into a plain Map before "num" and the name are read.
			Map groupMap = JsonUtils.jsonToObject(JsonUtils.objectToString(overdueExceptionGrouMap.get(key)), Map.class);
			Integer num = Integer.valueOf(groupMap.get("num").toString());
			Map<String, Integer> countMap = new HashMap<>();
			countMap.put("overdueNum", 0);
			countMap.put("todayNum", 0);
			// A row with num 5 becomes overdueNum 0, todayNum 0, advancedNum 5.
			countMap.put("advancedNum", num);
			specialGroupMap.put(key.toString(), countMap);
			if(GROUP_TYPE_MEMBER.equals(groupType)){
				groupKeyNameMap.put(key.toString(), groupMap.get("performerName"));
			}else{
				// In code grouping, the task definition name is localised to the current language.
				groupKeyNameMap.put(key.toString(), MessageUtils.getMessageByCurrentLanguage(groupMap.get("taskDefName")));
			}
		}
	}

	/**
	 * 统计审批类型的数据
	 * @param specialGroupMap
	 * @param groupKeyNameMap
	 * @param calendarList
	 * @param groupType
	 */
	private void countSpecialBacklog(Map<String, Map<String, Integer>> specialGroupMap, Map<String, Object> groupKeyNameMap,
									 List<Map> calendarList, String groupType){
		// For each calendar group, the three counts are added to an existing entry, or a new entry
		// is created.
		if(CollectionUtils.isEmpty(calendarList)){
			return;
		}
		// Keyed by "groupKey". A duplicate key throws IllegalStateException.
		Map<Object, Map> calendarGroupMap = calendarList.stream().collect(Collectors.toMap(x -> x.get("groupKey"),
			Function.identity()));
		for(Object key : calendarGroupMap.keySet()){
			Map valueMap = calendarGroupMap.get(key);
			Integer overdueNum = Integer.valueOf(valueMap.get("overdueNum").toString());
			Integer todayNum = Integer.valueOf(valueMap.get("todayNum").toString());
			Integer advancedNum = Integer.valueOf(valueMap.get("advancedNum").toString());
			// Existing counts are summed. For example, {0,0,5} plus a calendar row of overdue 2,
			// today 1, advanced 3 becomes {2,1,8}.
			if(specialGroupMap.containsKey(key)){
				Map<String, Integer> countMap = specialGroupMap.get(key);
				if(countMap.containsKey("overdueNum")){
					countMap.put("overdueNum", countMap.get("overdueNum") + overdueNum);
				}
				if(countMap.containsKey("todayNum")){
					countMap.put("todayNum", countMap.get("todayNum") + todayNum);
				}
				if(countMap.containsKey("advancedNum")){
					countMap.put("advancedNum", countMap.get("advancedNum") + advancedNum);
				}
				specialGroupMap.put(key.toString(), countMap);
			}else{
				Map<String, Integer> countMap = new HashMap<>();
				countMap.put("overdueNum", overdueNum);
				countMap.put("todayNum", todayNum);
				countMap.put("advancedNum", advancedNum);
				specialGroupMap.put(key.toString(), countMap);
			}
			if(GROUP_TYPE_MEMBER.equals(groupType)){
				groupKeyNameMap.put(key.toString(), valueMap.get("performerName"));
			}else{
				// When grouping by code, every calendar group gets the same localised
				// "calendar.name" label.
				groupKeyNameMap.put(key.toString(), messageUtils.getMessage("calendar.name"));
			}
		}
	}

	/**
	 * 统计总的任务数据
	 * @param groupDTOList
	 * @param groupType
	 * @param specialGroupMap
	 * @param groupKeyNameMap
	 * @return
	 */
	private List<MobileBacklogGroupDTO> countAllBacklogGroup(List<MobileBacklogGroupDTO> groupDTOList, String groupType,
		Map<String, Map<String, Integer>> specialGroupMap, Map<String, Object> groupKeyNameMap){
		// Adds the special counts onto the matching PTM groups. Special groups with no PTM
		// counterpart are then appended as new entries, with the PTM groups listed first.
		List<MobileBacklogGroupDTO> resultList = new ArrayList<>();
		List<String> specialGroupCountList = new ArrayList<>();
		if(!CollectionUtils.isEmpty(groupDTOList)){
			for(MobileBacklogGroupDTO mobileBacklogGroupDTO : groupDTOList){
				// The group key must match the keys used in specialGroupMap: user id for member
				// grouping, task definition code otherwise.
				String groupKey = GROUP_TYPE_MEMBER.equals(groupType) ? mobileBacklogGroupDTO.getUserId() :
					mobileBacklogGroupDTO.getTaskDefCode();
				if(specialGroupMap.containsKey(groupKey) && MapUtils.isNotEmpty(specialGroupMap.get(groupKey))){
					Map<String, Integer> countMap = specialGroupMap.get(groupKey);
					// The special counts are added to the group's own counts, so a group with PTM
					// overdueNum 1 and special overdueNum 2 reports 3.
					mobileBacklogGroupDTO.setOverdueNum(countMap.get("overdueNum") + mobileBacklogGroupDTO.getOverdueNum());
					mobileBacklogGroupDTO.setTodayNum(countMap.get("todayNum") + mobileBacklogGroupDTO.getTodayNum());
					mobileBacklogGroupDTO.setAdvancedNum(countMap.get("advancedNum") + mobileBacklogGroupDTO.getAdvancedNum());
					// The key is remembered so that this group is not appended again as a separate
					// entry below.
					specialGroupCountList.add(groupKey);
				}

				resultList.add(mobileBacklogGroupDTO);
			}

		}
		// With no special counts, the PTM groups are returned as they are.
		if(MapUtils.isEmpty(specialGroupMap)){
			return resultList;
		}

		// 将其他的不存在于就表中的数据添加到返回结果中
		for(Object key : specialGroupMap.keySet()){
			if(specialGroupCountList.contains(key)){
				continue;
			}
			Map<String, Integer> countMap = specialGroupMap.get(key);
			resultList.add(this.dealSpecialBacklogGroup(groupType, key, groupKeyNameMap, countMap));
		}
		return resultList;
	}

	/**
	 * Builds a group entry that holds only special counts. The key and name go into the user
	 * fields or the definition fields depending on groupType.
	 */
	private MobileBacklogGroupDTO dealSpecialBacklogGroup(String groupType, Object key, Map<String, Object> groupKeyNameMap,
														  Map<String, Integer> countMap){
		MobileBacklogGroupDTO mobileBacklogGroupDTO = new MobileBacklogGroupDTO();
		if(GROUP_TYPE_MEMBER.equals(groupType)){
			// Spring's StringUtils.isEmpty(Object) is true for null and "", and both turn into "".
			String userId = !StringUtils.isEmpty(key) ? key.toString() : "";
			String userName = !StringUtils.isEmpty(groupKeyNameMap.get(key)) ? groupKeyNameMap.get(key).toString() : "";
			mobileBacklogGroupDTO.setUserId(userId);
			mobileBacklogGroupDTO.setUserName(userName);
		}else{
			String taskDefCode = !StringUtils.isEmpty(key) ? key.toString() : "";
			String taskDefName = !StringUtils.isEmpty(groupKeyNameMap.get(key)) ? groupKeyNameMap.get(key).toString() : "";
			mobileBacklogGroupDTO.setTaskDefCode(taskDefCode);
			mobileBacklogGroupDTO.setTaskDefName(taskDefName);
		}
		mobileBacklogGroupDTO.setOverdueNum(countMap.get("overdueNum"));
		mobileBacklogGroupDTO.setTodayNum(countMap.get("todayNum"));
		mobileBacklogGroupDTO.setAdvancedNum(countMap.get("advancedNum"));
		return mobileBacklogGroupDTO;
	}

	/**
	 * 我部下的项目分组
	 * @param user
	 * @param paramMap
	 * @return
	 */
	public List<ProjectCardDTO> findDepartProjectGroupList(AuthoredUser user, Map<String, String> paramMap){
		// Lists the project cards of one subordinate (member grouping) or of all subordinates for
		// one project definition (code grouping). Every card is marked as not owned by the caller.
		List<ProjectCardDTO> resultList = new ArrayList<>();
		// 判断groupType是否为空
		if(!paramMap.containsKey(GROUP_TYPE) || StringUtils.isEmpty(paramMap.get(GROUP_TYPE))){
			throw new IllegalArgumentException("grouptype is empty");
		}
		// 判断是按人员组还是主数据分组
		String groupType = paramMap.get(GROUP_TYPE);

		// 人员和主数据的参数个数不同，做一下参数校验
		if(GROUP_TYPE_MEMBER.equals(groupType) && StringUtils.isEmpty(paramMap.get(USER_ID))){
			throw new IllegalArgumentException("userId is empty");
		}
		if(GROUP_TYPE_CODE.equals(groupType) && StringUtils.isEmpty(paramMap.get(PROJECT_DEF_CODE))){
			throw new IllegalArgumentException("projectDefCode is empty");
		}

		List<String> userIds = new ArrayList<>();
		String projectDefcode = "";
		// Member grouping queries just the given user with an empty definition code. Otherwise all
		// subordinates are used, with the requested code.
		if(GROUP_TYPE_MEMBER.equals(groupType)){
			userIds.add(paramMap.get(USER_ID));
		}else{
			userIds = getProjectDepartUserIds(user);
			projectDefcode = paramMap.get(PROJECT_DEF_CODE);
		}

		// 查询ptm数据
		List<PtmProjectCardItemDTO> ptmProjectCardItemDTOList = ptmService.findMobileProjectCardGroupList(userIds, projectDefcode);
		if(CollectionUtils.isEmpty(ptmProjectCardItemDTOList)){
			return resultList;
		}
		List<Long> projectCardIds = ptmProjectCardItemDTOList.stream().map(PtmProjectCardItemDTO::getId).collect(Collectors.toList());
		// This second check covers item lists that are non-empty but map to no ids.
		if(CollectionUtils.isEmpty(projectCardIds)){
			return resultList;
		}
		// Only some of the card columns are loaded. The transform service then combines these rows
		// with the PTM items to build the DTOs.
		List<PtmProjectCard> projectCardList = ptmProjectCardMapper.getProjectCardPartialByIds(projectCardIds);
		resultList = ptmProjectTransformService.setProjectCardList(projectCardList, ptmProjectCardItemDTOList);

		for(ProjectCardDTO projectCardDTO : resultList){
			// The caller is viewing a subordinate's card, so ownership goes to the card's person
			// in charge.
			projectCardDTO.setIsOwner(false);
			projectCardDTO.setOwnerUserId(projectCardDTO.getPersonInCharge());
			projectCardDTO.setOwnerUserName(projectCardDTO.getPersonInChargeName());
		}
		return resultList;
	}

	/**
	 * 我部下的任务分组列表
	 * @param user
	 * @param paramMap
	 * @return
	 */
	public List<TaskCardDTO> findDepartBacklogGroupList(AuthoredUser user, Map<String, String> paramMap){
		// 判断groupType是否为空
		if(!paramMap.containsKey(GROUP_TYPE) || StringUtils.isEmpty(paramMap.get(GROUP_TYPE))){
			throw new IllegalArgumentException("grouptype is empty");
		}
		// 判断是按人员组还是主数据分组
		String groupType = paramMap.get(GROUP_TYPE);

		// 人员和主数据的参数个数不同，做一下参数校验
		if(GROUP_TYPE_MEMBER.equals(groupType) && StringUtils.isEmpty(paramMap.get(USER_ID))){
			throw new IllegalArgumentException("userId is empty");
		}
		if(GROUP_TYPE_CODE.equals(groupType) && StringUtils.isEmpty(paramMap.get(TASK_DEF_CODE))){
			throw new IllegalArgumentException("taskDefcode is empty");
		}

		List<String> userIds = new ArrayList<>();
		String taskDefcode = "";
		if(GROUP_TYPE_MEMBER.equals(groupType)){
			userIds.add(paramMap.get(USER_ID));
		}else{
			userIds = getProjectDepartUserIds(user);
			taskDefcode = paramMap.get(TASK_DEF_CODE);
		}
		// The current local time, formatted as yyyy-MM-dd HH:mm:ss, is the reference point for the
		// calendar query.
		String nowTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());

		// ----------------Ptm的数据开始处理----------------
		List<BacklogBO> taskEngineBacklogList = new ArrayList<>();
		// 查询ptm的待办数据
		List<PtmTaskCardItemBO> ptmTaskCardItemBOList = ptmService.findMobileBacklogCardGroupList(userIds, taskDefcode);
		taskEngineBacklogList.addAll(ptmTransformService.dealBacklogList(ptmTaskCardItemBOList));
		// 查询ptm的逾期数据
		List<PtmBacklogBO> overdueList = ptmBacklogMapper.selectOverdueByGroupParam(user.getTenantId(), userIds, taskDefcode);
		taskEngineBacklogList.addAll(ptmTransformService.dealOverdueBacklog(overdueList));
		// 查询ptm的例外数据
		List<PtmBacklogBO> exceptionList = ptmBacklogMapper.selectExceptionByGroupParam(user.getTenantId(), userIds, taskDefcode);
		taskEngineBacklogList.addAll(ptmTransformService.dealExceptionData(exceptionList));
		// ------------------Ptm的数据处理完毕----------------

		// 处理Ptm的业务关键值
		todoBacklogQueryService.setBacklogQueryResultSet(taskEngineBacklogList);
		for(BacklogBO backlogBO : taskEngineBacklogList){
			// The caller is a supervisor viewing these items, so the owner becomes each item's
			// performer.
			backlogBO.setIsOwner(false);
			backlogBO.setOwnerUserId(backlogBO.getPerformerId());
			backlogBO.setOwnerUserName(backlogBO.getPerformerName());
		}

		List<TaskCardDTO> resultList = Lists.newArrayList();
		resultList.addAll(todoBacklogQueryService.dealBacklogDepartCard(taskEngineBacklogList));

		// -------------------处理Flow的数据开始----------------
		// 查询flow的审批数据，以当前时间为基准
		List<BacklogBO> flowEngineBacklogList = backlogMapper.selectCalendarByGroup(userIds, user.getTenantId(),
			nowTime, taskDefcode);
		// -------------------处理Flow数据结束----------------

		// 处理flow的业务关键值
		bpmTodoBacklogQueryService.setBacklogQueryResultSet(flowEngineBacklogList);
		// Flow items get the same ownership marking as the PTM items.
		for(BacklogBO backlogBO : flowEngineBacklogList){
			backlogBO.setIsOwner(false);
			backlogBO.setOwnerUserId(backlogBO.getPerformerId());
			backlogBO.setOwnerUserName(backlogBO.getPerformerName());
		}
		// Flow cards are appended after the PTM cards.
		resultList.addAll(bpmTodoBacklogQueryService.dealBacklogDepartCard(flowEngineBacklogList));

		return resultList;
	}

	/**
	 * 根据条件搜索用户相关的事项
	 * @param user
	 * @param parmaMap
	 * @return
	 */
	public List<MobileBacklogDTO> searchBacklogByParam(AuthoredUser user, Map<String, String> parmaMap){
		List<MobileBacklogDTO> resultList = new ArrayList<>();
		// A missing or empty search term is rejected before any query runs.
		if(!parmaMap.containsKey("queryParam") || StringUtils.isEmpty(parmaMap.get("queryParam"))){
			throw new IllegalArgumentException("queryParam is empty");
		}

		List<String> userIdList = new ArrayList<>();
		// The user's own id comes first, followed by the proxy targets, who exclude the user.
		userIdList.add(user.getUserId());
		// 获取代理人的userId
		userIdList.addAll(getPorxyUser(user));

		String queryParam = parmaMap.get("queryParam");
		// Ids from the first three sources are recorded here, and only the business-card results
		// are checked against them. The first three sources can still repeat an item among
		// themselves.
		Set<Long> existBacklogSet = new HashSet<>();

		// 查询Ptm的待办数据
		List<MobilePtmBacklogBO> mobilePtmBacklogBOList = ptmService.searchBacklogByParam(parmaMap.get("queryParam"), userIdList);
		if(!CollectionUtils.isEmpty(mobilePtmBacklogBOList)){
			for(MobilePtmBacklogBO mobilePtmBacklogBO : mobilePtmBacklogBOList){
				resultList.add(this.getMobileBacklogDTO(mobilePtmBacklogBO, user.getUserId()));
				existBacklogSet.add(mobilePtmBacklogBO.getBacklogId());
			}
		}

		// 查询逾期和例外的数据
		List<MobilePtmBacklogBO> overdueExceptionBacklogList = ptmBacklogMapper.selectOverdueExceptionByParam(user.getTenantId(), userIdList,
			queryParam);
		if(!CollectionUtils.isEmpty(overdueExceptionBacklogList)){
			for(MobilePtmBacklogBO mobilePtmBacklogBO : overdueExceptionBacklogList){
				resultList.add(this.getMobileBacklogDTO(mobilePtmBacklogBO, user.getUserId()));
				existBacklogSet.add(mobilePtmBacklogBO.getBacklogId());
			}
		}

		// 查询审批的数据
		List<MobilePtmBacklogBO> calendarBacklogList = backlogMapper.selectCalendarByParam(user.getTenantId(), userIdList, queryParam);
		if(!CollectionUtils.isEmpty(calendarBacklogList)){
			for(MobilePtmBacklogBO mobilePtmBacklogBO : calendarBacklogList){
				resultList.add(this.getMobileBacklogDTO(mobilePtmBacklogBO, user.getUserId()));
				existBacklogSet.add(mobilePtmBacklogBO.getBacklogId());
			}
		}

		// 查询设置为业务单据的任务数据
		List<Long> cardIdList = taskWorkitemMessageMapper.selectCardIdByParam(queryParam, user.getTenantId());
		if(!CollectionUtils.isEmpty(cardIdList)){
			List<MobilePtmBacklogBO> businessCardList = ptmService.searchBacklogByIdsAndUserIds(userIdList, cardIdList);
			if(!CollectionUtils.isEmpty(businessCardList)){
				for(MobilePtmBacklogBO mobilePtmBacklogBO : businessCardList){
					if(existBacklogSet.contains(mobilePtmBacklogBO.getBacklogId())){
						continue;
					}
					resultList.add(this.getMobileBacklogDTO(mobilePtmBacklogBO, user.getUserId()));
				}
			}
		}

		// Sorting is ascending by plan end time, with items that have no plan end time placed
		// last.
		resultList = resultList.stream().sorted(Comparator.comparing(MobileBacklogDTO::getPlanEndTime, Comparator.nullsLast(Comparator.naturalOrder()))).collect(Collectors.toList());
		return resultList;
	}

	/**
	 * 获取代理人的userId
	 * @param user
	 * @return
	 */
	public List<String> getPorxyUser(AuthoredUser user){
		// Returns the ids of users this user acts as proxy for, excluding the user themself.
		List<String> userIds = new ArrayList<>();
		// Without a token the remote proxy lookup is skipped and the result is empty.
		if(!org.springframework.util.StringUtils.hasText(user.getToken())){
			return userIds;
		}
		List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
		if(CollectionUtils.isEmpty(proxyUserResps)){
			return userIds;
		}
		for(ProxyUserResp proxyUserResp : proxyUserResps){
			//剔除自己，避免重复数据
			if(Objects.equals (proxyUserResp.getUserId(), user.getUserId())) {
				continue;
			}
			userIds.add(proxyUserResp.getUserId());
		}
		return userIds;
	}

	/**
	 * 获取返回值的结果
	 * @param mobilePtmBacklogBO
	 * @param userId
	 * @return
	 */
	private MobileBacklogDTO getMobileBacklogDTO(MobilePtmBacklogBO mobilePtmBacklogBO, String userId){
		// Task and project names are localised to the current language, and the backlog type is
		// translated.
		MobileBacklogDTO mobileBacklogDTO = new MobileBacklogDTO();
		mobileBacklogDTO.setTaskId(mobilePtmBacklogBO.getBacklogId());
		mobileBacklogDTO.setTaskName(MessageUtils.getMessageByCurrentLanguage(mobilePtmBacklogBO.getTaskName()));
		mobileBacklogDTO.setPlanEndTime(mobilePtmBacklogBO.getPlanEndTime());
		mobileBacklogDTO.setType(SummaryMessagesUtils.translateBacklogType(mobilePtmBacklogBO.getType()));
		mobileBacklogDTO.setProjectName(MessageUtils.getMessageByCurrentLanguage(mobilePtmBacklogBO.getProjectName()));
		mobileBacklogDTO.setProjectStartTime(mobilePtmBacklogBO.getProjectStartTime());
		mobileBacklogDTO.setProjectEndTime(mobilePtmBacklogBO.getProjectEndTime());
		// Ownership is true only when the item's performer is the requesting user, so items found
		// through proxy targets show as not owned.
		mobileBacklogDTO.setIsOwner(userId.equals(mobilePtmBacklogBO.getPerformerId()));
		return mobileBacklogDTO;
	}
}
