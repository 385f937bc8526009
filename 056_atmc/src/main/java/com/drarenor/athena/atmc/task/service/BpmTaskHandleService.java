/*
 * Builds the project and task-list views for a user. Tasks are read from the task and activity
 * mappers, and each task gets either all its exception activities or its single slowest activity.
 * Those activity maps are then enriched with board data, fetched per activity from the theme map
 * and agile services. The public queries add tasks of users the caller acts as proxy for, mark
 * ownership, and sort by a weight built from importance, emergency and exception count.
 * setCheckSummary and setCheckSummaryAbstract read tmTaskId, id and taskId from each activity map
 * and write results, or an error entry, back into that same map; summary layouts may be read from
 * and written back to a cache column on the backlog table.
 */
package com.drarenor.athena.atmc.task.service;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.application.service.query.commontype.CardPresentConfigQryService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskListReqDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskListRespDTO;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.util.ActivityUtils;
import com.drarenor.athena.atmc.common.util.ManualTaskUtil;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmOperationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.ProjectHomePageVO;
import com.drarenor.athena.atmc.task.model.QueryTaskParameter;
import com.drarenor.athena.atmc.task.model.TaskDTO;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class BpmTaskHandleService extends TaskHandleParentService{

    private static final Logger log = LoggerFactory.getLogger(BpmTaskHandleService.class);

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    private ThemeMapService themeMapService;
    
    @Autowired
    private AglieService aglieService;
    @Autowired
    ActivityMapper activityMapper;

    @Autowired
    private UserService userService;
    
    @Autowired
    private EocService eocService;
    
    @Autowired
    private BpmBacklogActionCreateService bpmBacklogActionCreateService;

    @Resource
    private BacklogMapper backlogMapper;

    @Resource
    private PtmTransformService ptmTransformService;

    @Autowired
    private CardPresentConfigQryService cardPresentConfigQryService;

    /**
     * Marker stored in mainTaskId for a task that has no parent main task. queryTaskByTarget
     * replaces a null mainTaskId with it, and such a task is treated as a project whose flags and
     * activities are gathered across its sub-lists.
     */
    private final static long EMPTY_MAIN_STASK_ID = 0;

    /**
     * 按专案与业务单元获取清单
     * @param user
     * @param businessUnit 业务单元
     * @param targetIds 专案
     * @param showUibot 是否取uibot数据
     * @return
     */
    public List<TaskDTO> queryByTargetAndBusinessUnit(AuthoredUser user, String businessUnit, List<String> targetIds, Boolean showUibot) {

    	// The caller's own tasks are flagged as owned. Tasks of each proxy target user are
    	// appended afterwards with isOwner false and that user's id as owner, so the task query
    	// runs once per user.
    	List<TaskDTO> result = queryTaskByTarget(user.getUserId(), user.getTenantId(), businessUnit, targetIds, showUibot);
    	for (TaskDTO taskDTO : result) {
			taskDTO.setIsOwner(true);
			taskDTO.setOwnerUserId(user.getUserId());
		}
    	List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
        for(ProxyUserResp proxyUserResp : proxyUserResps){
        	List<TaskDTO> proxyTasks = queryTaskByTarget(proxyUserResp.getUserId(), user.getTenantId(), businessUnit, targetIds, showUibot);
        	for(TaskDTO proxyTask:proxyTasks) {
        		proxyTask.setIsOwner(false);
        		proxyTask.setOwnerUserId(proxyUserResp.getUserId());
        		result.add(proxyTask);
        	}
        }
    	
    	// Sorts by calcTaskSortWeight, highest first, and on a tie by endTime, latest first. For
    	// example, weights 9000 and 8030 put the 9000 task first, while two 8000 tasks are ordered
    	// by end time.
    	Collections.sort(result,(o1, o2) -> {
    		int sort1 = calcTaskSortWeight(o1);
    		int sort2 = calcTaskSortWeight(o2);
    		if (sort1 == sort2)
    			return o2.getEndTime().compareTo(o1.getEndTime());
    		else
    			return sort2-sort1;
    	});

    	return result;
    }

	/**
	 * 按专案与业务单元获取卡片信息
	 * @param user
	 * @param businessUnit
	 * @param targetIds
	 * @return
	 */
	public List<ProjectHomePageVO> queryByTargetAndBusinessUnitByType(AuthoredUser user, String businessUnit, List<String> targetIds, String type) {
		// Gathers owned and proxy tasks and orders them as queryByTargetAndBusinessUnit does, but
		// with showUibot false, because each task is reduced to a ProjectHomePageVO card below and
		// needs no board data.
		List<TaskDTO> result = queryTaskByTarget(user.getUserId(), user.getTenantId(), businessUnit, targetIds, false);
		for(TaskDTO taskDTO : result) {
			taskDTO.setIsOwner(true);
			taskDTO.setOwnerUserId(user.getUserId());
		}
		List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
		for(ProxyUserResp proxyUserResp : proxyUserResps){
			List<TaskDTO> proxyTasks = queryTaskByTarget(proxyUserResp.getUserId(), user.getTenantId(), businessUnit, targetIds, false);
			for(TaskDTO proxyTask:proxyTasks) {
				proxyTask.setIsOwner(false);
				proxyTask.setOwnerUserId(proxyUserResp.getUserId());
				result.add(proxyTask);
			}
		}

		Collections.sort(result,(o1, o2) -> {
			int sort1 = calcTaskSortWeight(o1);
			int sort2 = calcTaskSortWeight(o2);
			if (sort1 == sort2) {
				return o2.getEndTime().compareTo(o1.getEndTime());
			} else {
				return sort2-sort1;
			}
		});

		List<ProjectHomePageVO> projectHomePage = new ArrayList<>();
		result.forEach(taskDTO -> {
			ProjectHomePageVO projectHomePageVO = new ProjectHomePageVO();
			projectHomePageVO.setTargetId(taskDTO.getTargetId());				//专案id
			projectHomePageVO.setMainTaskId(taskDTO.getId());					//专案id
			projectHomePageVO.setImportance(taskDTO.getImportance());			//重要
			projectHomePageVO.setEmergency(taskDTO.getEmergency());			//紧急
			projectHomePageVO.setEndDate(taskDTO.getEndTime());					//到期时间
			projectHomePageVO.setName(taskDTO.getName());						//专案名称
			projectHomePageVO.setStartDate(taskDTO.getStartTime());			//开始时间
			projectHomePageVO.setOwnerUserId(taskDTO.getOwnerUserId());		//拥有者
			projectHomePageVO.setIsOwner(taskDTO.getIsOwner());				//是否自己
			projectHomePageVO.setTasks(new ArrayList<>());
			List<Map<String, Object>> taskList = new ArrayList<>();
			boolean exceptionFlag = false;

			// Activities are grouped into one row per activity id. total counts the entries that
			// share the id, and overdue keeps the largest days value. For example, two entries of
			// id A with days 2 and 5 give total 2 and overdue 5. Any entry with exception true
			// marks the whole card as an exception.
			if(!CollectionUtils.isEmpty(taskDTO.getActivities())) {
				for (Map<String, Object> activity : taskDTO.getActivities()) {
					// The exception value is cast to Boolean and unboxed, so every activity map
					// reaching this point must carry a non-null exception entry.
					if ((Boolean) activity.get("exception")) {
						exceptionFlag = true;
					}
					// The first activity seeds the list. Later activities scan the existing rows
					// and merge into the row with the same id, or are appended as a new row when
					// no row matches.
					if(CollectionUtils.isEmpty(taskList)) {
						Map<String,Object> map = new HashMap<>();
						map.put("activityName",activity.get("name"));
						map.put("activityId",activity.get("id"));
						map.put("tmExecuteType",activity.get("executeType"));
						map.put("total",1);
						map.put("overdue",activity.get("days"));
						taskList.add(map);
					} else {
						Iterator<Map<String, Object>> iter = taskList.iterator();
						Boolean flag = true;
						while (iter.hasNext()) {
							Map<String, Object> task = iter.next();
							if (task.get("activityId").equals(activity.get("id"))){
								task.put("total",Integer.parseInt(task.get("total").toString()) + 1);
								// A missing overdue or days value counts as 0 in the comparison,
								// so a later non-null days value replaces an initial null overdue.
								Integer oldOverdue = task.get("overdue") == null ? 0 : Integer.parseInt(task.get("overdue").toString());
								Integer days = activity.get("days") == null ? 0 : Integer.parseInt(activity.get("days").toString());
								if (days > oldOverdue) {
									task.put("overdue",days);
								}
								flag = false;
							}
						}
						if (flag) {
							Map<String, Object> map = new HashMap<>();
							map.put("activityName", activity.get("name"));
							map.put("activityId", activity.get("id"));
							map.put("tmExecuteType", activity.get("executeType"));
							map.put("total", 1);
							map.put("overdue", activity.get("days"));
							taskList.add(map);
						}
					}
				}
				projectHomePageVO.setTasks(taskList);
			}
			if (exceptionFlag) {
				projectHomePageVO.setException(1);
			}
			Map<String, Integer> processAnalysis = new HashMap<>();
			// Complete and uncomplete counts come from the mapper for each main task id. Both keys
			// must be present in the result, because their values are parsed as integers.
			Map<String,Object> process = taskMapper.getMainTaskProcess(projectHomePageVO.getMainTaskId());
			processAnalysis.put("complete",Integer.parseInt(process.get("complete").toString()));
			processAnalysis.put("unComplete",Integer.parseInt(process.get("unComplete").toString()));
			projectHomePageVO.setProcessAnalysis(processAnalysis);
			// The type selects which cards are kept: "1" keeps only cards with an exception, "2"
			// only important ones, "3" only emergency ones, and "0" keeps all. Any other value
			// returns an empty list.
			if("1".equals(type) && projectHomePageVO.getException() == 1) {
				projectHomePage.add(projectHomePageVO);
			} else if("2".equals(type) && projectHomePageVO.getImportance() == 1) {
				projectHomePage.add(projectHomePageVO);
			} else if("3".equals(type) && projectHomePageVO.getEmergency() == 1) {
				projectHomePage.add(projectHomePageVO);
			} else if ("0".equals(type)) {
				projectHomePage.add(projectHomePageVO);
			}
		});
		return projectHomePage;
	}

    /**
     * 按专案与业务单元查询清单
     * @param userId
     * @param tenantId
     * @param businessUnit
     * @param targetIds
     * @param showUibut
     * @return
     */
	private List<TaskDTO> queryTaskByTarget(String userId,String tenantId,String businessUnit,List<String> targetIds,Boolean showUibut) {
    	
		// Loads the user's tasks, then fetches slowest and exception activity rows for all of
		// their ids in two batch queries. The matching of rows to tasks below is therefore done in
		// memory.
		List<TaskExtendDTO> tasks = taskMapper.selectCurrentUserByTargetAndBusinessUnit(userId, tenantId, businessUnit,targetIds);

		//所有清單id
        List<Long> taskIds = tasks.stream().map(Task::getId).collect(Collectors.toList());

        //取得各任務最慢的活動
        List<Map<String,Object>> slowestActivityMap = activityMapper.getTaskSlowestActivity(taskIds);

        //取得異常的活動
        List<Map<String,Object>> exceptionActivityMap = activityMapper.getTaskExceptionActivity(taskIds);

        //塞入活動資料
		List<TaskDTO> result =tasks.stream().map(task -> {
			
			// mainTaskId is normalised before the DTO is built and before the project/sub-list
			// branch below, because both compare it with EMPTY_MAIN_STASK_ID.
			if (task.getMainTaskId()==null) {
				task.setMainTaskId(EMPTY_MAIN_STASK_ID);
			}

			// changed is true when either the start-changed sub task id or the changed sum is
			// non-zero. Both values are unboxed here, so both must be non-null.
			TaskDTO taskDTO = TaskDTO.builder().id(task.getId()).createTime(task.getCreateTime())
					.endTime(task.getEndTime()).importance(task.getImportance()).startTime(task.getStartTime())
					.name(task.getName()).targetName(task.getTargetName()).targetId(task.getTargetId())
					.emergency(task.getEmergency()).mainTaskId(task.getMainTaskId())
					.subTaskCount(task.getSubTaskCount()).subTaskFinishedCount(task.getSubTaskFinishedCount())
					.changed(!task.getStartChangedSubTaskId().equals(0L) || !task.getChangedSum().equals(0L))
					.activityCount(task.getActivityCount()).readCount(task.getReadCount())
					.tmTaskId(task.getTmTaskId()).emergencyProjectCount(task.getMainTaskEmergencyCount()).build();

			//如果是专案，并且专案下面的流程是专案重要紧急的标记
			if (taskDTO.getMainTaskId().equals(EMPTY_MAIN_STASK_ID) && task.getMainTaskEmergencyCount()>0) 
				taskDTO.setEmergency(1);
			
			// For a project, a positive count of important sub-entries (or of emergency
			// sub-entries, above) forces the flag to 1, even when the project row itself carries
			// 0.
			if (taskDTO.getMainTaskId().equals(EMPTY_MAIN_STASK_ID) && task.getImportanceCount()>0) 
				taskDTO.setImportance(1);
			
			List<Map<String,Object>> activityList = new ArrayList<>();

			/*
			 * 活动资料存入清单的活动
			 * 如果有异常项: 多个异常项目都是压入，
			 * 否则：取出最慢的活动加回taskDTO的activities
			 */
			taskDTO.setActivities(activityList);
			// A project matches activity rows by their mainTaskId, and a sub-list matches them by
			// their taskId. In both cases the slowest candidates are sorted by ascending
			// tmSequence and the first is kept; for example, rows with tmSequence 3 and 1 yield
			// the row with 1.
			List<Map<String, Object>> exceptions = null;
            Optional<Map<String,Object>> exist;
            //如果是专案时
			if (task.getMainTaskId().equals(EMPTY_MAIN_STASK_ID)) {
			    //取得该专案挂的异常活动
				exceptions = exceptionActivityMap.stream().filter(execActivity -> Long.parseLong(execActivity.get("mainTaskId").toString())==task.getId()).collect(Collectors.toList());
				//取得该专案挂的最慢的活动
				exist = slowestActivityMap.stream().filter(slowestActivity -> Long.parseLong(slowestActivity.get("mainTaskId").toString())==task.getId()).sorted(Comparator.comparing(BpmTaskHandleService::comparingByTmSequence)).findFirst();
			}else {//如果是子清单时，取出
				exceptions = exceptionActivityMap
						.stream().filter(execActivity -> Long.parseLong(execActivity.get("taskId").toString()) == task.getId())
						.collect(Collectors.toList());
				exist = slowestActivityMap.stream().filter(slowestActivity -> Long.parseLong(slowestActivity.get("taskId").toString()) == task.getId()).sorted(Comparator.comparing(BpmTaskHandleService::comparingByTmSequence)).findFirst();
			}
			//将异常与最慢活动加回taskDTO holder
			setTaskActivities(activityList,taskDTO, exceptions, exist);
			// Board data is fetched only on request, once for each kept activity. A task with
			// three exception activities therefore costs three theme map lookups, plus the data
			// calls made inside setCheckSummary.
			if(showUibut){
			    //看板数据回来
				for(Map<String, Object> activity : activityList) {
					setCheckSummary(activity);
				}
			}
			return taskDTO;
		}).collect(Collectors.toList());

		// Get approve activity name
        Map<String,String> approveActivityNameMap = new HashMap<>();
		// Approval activities get a subName from the theme map. Results are memoised per
		// "tmTaskId-activityId" key for the rest of this call, so each key is looked up once
		// across all tasks.
		for (TaskDTO task : result) {
            for (Map<String, Object> activity : task.getActivities()) {
                if ("APPROVAL".equals(activity.get("tmCategory"))) {
                    String tmTaskId = (String) activity.get("tmTaskId");
                    String tmActivityId = (String) activity.get("id");
                    String key = tmTaskId + "-" + tmActivityId;
                    if(approveActivityNameMap.containsKey(key)){
                        activity.put("subName", approveActivityNameMap.get(key));
                    }else {
                        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
                        activity.put("subName", themeActivity.getStartApproveActivityName());
                        approveActivityNameMap.put(key,themeActivity.getStartApproveActivityName());
                    }
                }
                // These internal keys are dropped only after the approval check and after
                // setCheckSummary, both of which still read tmCategory or the identifiers.
                // mainTaskId, tmPattern and tmCategory are removed from every returned activity.
                activity.remove("mainTaskId");
				activity.remove("tmPattern");
				activity.remove("tmCategory");
            }
        }

		return result;
	}

    /**
     * 对清单活动进行设置，如果有异常项: 多个异常项目都是压入，
     * 否则：取出最慢的活动加回taskDTO的activities
     *
     * @param activityList 要设置的活动清单
     * @param taskDTO 要设置的taskDTO
     * @param exceptionActivities 异常的活动
     * @param slowestActivity 最慢的活动
     */
    private void setTaskActivities(List<Map<String,Object>> activityList,TaskDTO taskDTO, List<Map<String,Object>> exceptionActivities, Optional<Map<String,Object>> slowestActivity) {
	    //如果专案下面有异常，则将所有的异常放入
		if(!CollectionUtils.isEmpty(exceptionActivities)) {
			// Exceptions take precedence over the slowest activity: a task with any exception rows
			// lists all of them and never the slowest one. With neither kind of row, the list
			// stays empty.
			activityList.addAll(exceptionActivities);
		} else if (slowestActivity.isPresent()) {
		    //否则，将最慢的放入
			activityList.add(slowestActivity.get());
		}
	}

	/**
	 * Key extractor for sorting activity rows by tmSequence; the value must be stored in the map
	 * as an Integer.
	 */
	public static Integer comparingByTmSequence(Map<String,Object> map){
        return (Integer) map.get("tmSequence");
    };

    /**
     * 计算 Task 的排序权重
     *
     * 寫死常數場景敘述:
     * 1.至高的變量，超過第一數字):
     *      - importance 9000
     *      - emergency 8000
     * 2.首個活動為異常時，加上活動數 * 10
     * 
     * @param taskDTO
     * @return
     */
	private int calcTaskSortWeight(TaskDTO taskDTO) {
		// Importance adds 9000 and emergency adds 8000, so importance alone outranks emergency
		// alone, and both together give 17000. Worked case: an important task with three exception
		// activities scores 9030, and an emergency-only task scores 8000. Importance and emergency
		// must be non-null.
		int weight =
			( taskDTO.getImportance().equals(1) ? 9000 : 0 ) + // 前4位數
			( taskDTO.getEmergency().equals(1) ? 8000 : 0 );

		List<Map<String,Object>> activityList = taskDTO.getActivities();
		if (!CollectionUtils.isEmpty(activityList)) {
			// setTaskActivities lists either only exception rows or a single slowest row, so
			// checking the first entry decides for the whole list.
			if ((Boolean)activityList.get(0).get("exception") ) {
				weight += activityList.size() * 10;
			}
		}
		return weight;
	}

    public JSONObject getTaskList(TaskListReqDTO reqDTO) {
	    JSONObject resp = new JSONObject();
	    JSONArray data = new JSONArray();
	    // A null type is rejected with code 999 before any query runs. An empty queryParam is
	    // normalised to "" so the mapper always receives a string.
	    if(reqDTO.getType() == null){
            resp.put("code",999);
            resp.put("message","查询类型不能为空");
            return resp;
        }else if(StringUtil.isEmpty(reqDTO.getQueryParam())){
	        reqDTO.setQueryParam("");
        }
        // The mapper returns the full result and paging happens in memory; pageNumber is 1-based.
        List<TaskListRespDTO> taskList = taskMapper.getTaskListByParam(reqDTO);
	    List<TaskListRespDTO> pageList = new ArrayList<>();
        int count = 0;
        if(!taskList.isEmpty()){
            count = taskList.size();
            // Worked case: with 25 rows and page size 10, page 3 gives fromIndex 20 and a toIndex
            // of 30, capped to 25. Page 4 gives fromIndex 30, which exceeds 25, so the paging
            // error 999 is returned. With no rows at all, the paging checks are skipped and an
            // empty page with total 0 is returned.
            int fromIndex = (reqDTO.getPageNumber()-1)*reqDTO.getPageSize();
            int toIndex = reqDTO.getPageNumber()*reqDTO.getPageSize();
            if(toIndex > count){
                toIndex = count;
            }
            if(fromIndex > toIndex) {
                resp.put("code", 999);
                resp.put("message", "分页参数异常");
                return resp;
            }
            // subList is a view backed by taskList, so the edits below also change those rows in
            // taskList.
            pageList = taskList.subList(fromIndex,toIndex);
        }

        pageList.forEach(taskDto -> {

            /**已过截止时间且流程已结束时为类型2，否则计算停滞时间*/
            taskDto.setTaskName(MessageUtils.getMessageByCurrentLanguage(taskDto.getTaskName()));
            // Type 2 means the end time has passed and the process has a close time; stagnation is
            // then shown as "--". Every other task is type 1, with stagnation computed between now
            // and its last update time, or "--" when TimeUtils returns an empty string.
            if (TimeUtils.string2Date(taskDto.getTaskEndTime()).before(new Date()) && taskDto.getProcessCloseTime()!=null) {
                taskDto.setType(2);
                taskDto.setStagnateTime("--");
            } else {
                taskDto.setType(1);
                String remainTime = TimeUtils.remainTime(Instant.now(), TimeUtils.string2Date(taskDto.getUpdateTime()).toInstant());
                taskDto.setStagnateTime(StringUtil.isEmpty(remainTime) ? "--" : remainTime);
            }

            /**拼装状态 : importance，emergency，exception */
            taskDto.setStatus(String.format("%s,%s,%s",
                    taskDto.getImportanceCount()>0?"1":"0",
                    taskDto.getMainTaskEmergencyCount()>0?"1":"0",
                    taskDto.getException()>0?"1":"0"
            ));
        });

        data.addAll(pageList);
        resp.put("total",count);
        resp.put("data",data);
        resp.put("code",0);
        resp.put("message","ok");
        return resp;
    }

    public void setCheckSummary(Map<String, Object> slowestActivityMap) {
		// The map must hold tmTaskId and id as Strings and taskId as a Long, since all three are
		// cast directly.
		String tmTaskId = (String)slowestActivityMap.get("tmTaskId");
        String tmActivityId = (String)slowestActivityMap.get("id");
        long taskId = (long)slowestActivityMap.get("taskId");
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId,tmActivityId , TmPageName.PROJECT_CARD_NAME.getValue());

        //机制类的职能建议、职能审批活动不取看板数据
        if(Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONSUGGESTION", themeActivity.getCategory())){
            return ;
        }
        if(Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONAPPROVAL", themeActivity.getCategory())){
            return ;
        }

        boolean needCountData = true;
        if(themeActivity.hasOperations()){
            // Only the first operation's description is put into the map.
            Optional<TmOperationDTO> tmOperationOption = themeActivity.getPages().getOperations().stream().findFirst();
            tmOperationOption.ifPresent(tmOperationDTO -> slowestActivityMap.put("operation", tmOperationDTO.getDescription()));
            needCountData = false;
        }

        if(themeActivity.hasCheckItems()){
            setCheckItems(slowestActivityMap , themeActivity , taskId , tmTaskId , tmActivityId);
            needCountData = false;
        }

        // Count items or summary fields both route to setSummaryLayout, which decides on its own
        // whether remote data is needed.
        if(themeActivity.hasCountItems() || themeActivity.existSummaryFields()){
            setSummaryLayout(slowestActivityMap , tmTaskId , tmActivityId , taskId , themeActivity);
            needCountData = false;
        }

        if(needCountData){
            setTodo(slowestActivityMap , taskId , tmTaskId , tmActivityId);
        }
    }

    /**
     * Gets the row count for the activity from the agile service and turns it into check item
     * results through ActivityUtils. A response without a size key leaves the map unchanged.
     */
    private void setCheckItems(Map<String, Object> slowestActivityMap, TmActivityResponseDTO themeActivity,long taskId,String tmTaskId,String tmActivityId) {
        
        // 人工任务不取检查项
        if (ManualTaskUtil.isManualTask(tmTaskId, tmActivityId)) {
            return;
        }
        
        Object activityData = bpmBacklogActionCreateService.getViewActions(taskId, tmActivityId);
        // A failure inside this try is logged and stored in the activity map as an error entry of
        // the form {"error": message} instead of being thrown, so other activities still get
        // processed. setTodo and the summary layout methods handle failures the same way.
        try{
            BaseResultDTO<HashMap> actionResponse = aglieService.getTaskCardDataSize(tmTaskId,tmActivityId, activityData);
            HashMap datas = actionResponse.getResponse();
            if(datas == null || datas.size()==0 || !datas.containsKey("size")) return;
            List<Map<String , Object>> checkItems = ActivityUtils.getCheckItemsResult(themeActivity.getCheckItems(), datas.get("size"));
            // An empty result adds nothing, so checkItems is present only when at least one item
            // was produced.
            if(checkItems.size() > 0) slowestActivityMap.put("checkItems" , checkItems);
        }catch(Exception e){
            log.warn(e.getMessage(), e);
            Map<String,Object> error = new HashMap<String,Object>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error",error);
        }
    }

    private void setTodo(Map<String, Object> slowestActivityMap, long taskId, String tmTaskId, String tmActivityId) {
        Object activityData = bpmBacklogActionCreateService.getViewActions(taskId, tmActivityId);
        try{
            BaseResultDTO<HashMap> actionResponse = aglieService.getProjectCardDataSize(tmTaskId,tmActivityId, activityData);
            HashMap datas = actionResponse.getResponse();
            if(datas==null || datas.size()==0||!datas.containsKey("title")) return;
            List<Map<String, Object>> todo = new ArrayList<Map<String,Object>>();
            Map<String,Object> ci = new HashMap<String,Object>();
            // MessageFormat joins the title and size and appends the 项 suffix; for example, title
            // "Orders" with size 3 gives "Orders3项". A numeric size is formatted with the default
            // locale's grouping, so 1200 becomes "1,200".
            ci.put("item", MessageFormat.format("{0}{1}项", datas.get("title"),datas.get("size")));
            todo.add(ci);
            slowestActivityMap.put("todoItems", todo);
        }catch(Exception e){
        	log.warn(e.getMessage(), e);
			Map<String,Object> error = new HashMap<String,Object>();
			error.put("error", e.getMessage());
			slowestActivityMap.put("error",error);
        }
    }


    /**
     * Fills summaryLayout and countItems for an activity. When the activity has summary fields and
     * card caching on, the cached layout is first read from the backlog row.
     */
    private void setSummaryLayout(Map<String, Object> slowestActivityMap, String tmTaskId, String tmActivityId , long taskId , TmActivityResponseDTO activityDto) {
        try {
            // 取得读卡片缓存
            Long backlogId = 0L;
            String projectSummaryLayout = null;
            if (activityDto.hasSummaryFields() && activityDto.isCardCache()) {
                // The backlog query must return a row with a backlogId for this task and activity.
                // A missing layout key yields "", which later forces a remote fetch.
                Map backlog = backlogMapper.getProjectSummaryLayout(taskId, tmActivityId);// 取得 projectSummaryLayout
                backlogId = Long.parseLong(backlog.get("backlogId").toString());
                projectSummaryLayout = backlog.getOrDefault("projectSummaryLayout", "").toString();
            }

            // 判断读卡片缓存结果 , 以决定是否要取 UIbot 资料
            boolean hasGetUiBot = false;
            // The remote fetch is skipped in one case only: no count items, summary fields
            // present, caching on, and a non-empty cached layout. Count items always require the
            // live pageData.
            if (activityDto.hasCountItems()) {
                hasGetUiBot = true;
            } else if (activityDto.hasSummaryFields() && (!activityDto.isCardCache() || StringUtils.isEmpty(projectSummaryLayout))) {
                hasGetUiBot = true;
            } else if (!activityDto.hasSummaryFields()) {
                hasGetUiBot = true;
            }

            //取 UIbot 资料
            BaseResultDTO<Map<String, Object>> actionResponse = null;
            if (hasGetUiBot) {
                Object activityData = bpmBacklogActionCreateService.getViewActions(taskId, tmActivityId);
                actionResponse = aglieService.getProjectCardData(tmTaskId, tmActivityId, taskId, activityData);
                // A response without pageData returns early, leaving summaryLayout and countItems
                // unset even when a cached layout was read above.
                if (actionResponse == null || actionResponse.getResponse() == null || !actionResponse.getResponse().containsKey("pageData")) return;
            }

            // 设定摘要欄位
            if (activityDto.hasSummaryFields()) {
           	 	// A non-empty cached layout is used first. Otherwise the whole agile response
           	 	// becomes the layout and, with caching on, is written back as JSON to the backlog
           	 	// row read above.
           	 	if (activityDto.isCardCache() && !StringUtils.isEmpty(projectSummaryLayout)){
					slowestActivityMap.put("summaryLayout", JsonUtils.jsonToObject(projectSummaryLayout, new HashMap().getClass()));
				} else if (actionResponse != null) {
                    slowestActivityMap.put("summaryLayout", actionResponse.getResponse());
                    if (activityDto.isCardCache()){
                        updateSummaryLayoutCache( backlogId, JsonUtils.objectToString(actionResponse.getResponse()));
                    }
                }
            }

            // 取值 Countitem
            
          if(activityDto.hasCountItems() && actionResponse!=null) {
          		// Only the first entry of pageData, in the map's own iteration order, is turned
          		// into count items.
          		Map<String, Object> pageDataMap = (Map<String, Object>) actionResponse.getResponse().get("pageData");
          		if (MapUtils.isNotEmpty(pageDataMap)) {
          			Optional<Map.Entry<String, Object>> dataOption = pageDataMap.entrySet().stream().findFirst();
          			dataOption.ifPresent(pageData -> {
                          slowestActivityMap.put("countItems", ActivityUtils.getCountItemsResult(pageData.getValue(), true));
          			});
          		}
          }
        }catch(Exception e){
        	log.warn(e.getMessage(), e);
			Map<String,Object> error = new HashMap<String,Object>();
			error.put("error", e.getMessage());
			slowestActivityMap.put("error",error);
        }
    }

    /**
     * Writes the serialized layout into project_summary_layout of the backlog row with this id.
     * Passing null as the entity makes the wrapper's set clause the only change.
     */
    private void updateSummaryLayoutCache(Long backlogId ,String projectSummaryLayout ){
        UpdateWrapper<Backlog> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id" ,  backlogId);
        updateWrapper.set("project_summary_layout",projectSummaryLayout);
        backlogMapper.update(null , updateWrapper);

    }


    /**
     * Builds mobile carousel entries: one per task, holding the task row and its merged
     * activities. An empty or null task result is returned as it is.
     */
    public List<Map<String, Object>> queryTaskForCarousel(String userId, String tenantId) {
        List<Map<String, Object>> tasks = taskMapper.mobileHomePageCarouselTask(tenantId , userId);
        if(CollectionUtils.isEmpty(tasks)) return tasks;
        List<Long> taskIdList = new ArrayList<Long>();
        for(Map<String, Object> task : tasks){
            taskIdList.add((Long)task.get("id"));
        }
        // All activity rows for all tasks come from one query. Each row is matched to its task by
        // mainTaskId, which must be a Long to equal the task id.
        List<Map<String, Object>> activities = activityMapper.getAllActivityForCarousel(taskIdList);
        List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
        for(Map<String, Object> task : tasks){
            Map<String, Object> resultItem = new HashMap<String, Object>();
            result.add(resultItem);
            resultItem.put("task", task);
            List<Map<String,Object>> taskActList = new ArrayList<Map<String,Object>>();
            resultItem.put("activities", taskActList);
            Long taskId = (Long)task.get("id");
            for(Map<String,Object> act : activities){
                if(taskId.equals(act.get("mainTaskId"))){
                    // setCheckSummary runs on every raw row before merging, so each row needs
                    // tmTaskId, id and taskId, and a row may gain checkItems at this point.
                    setCheckSummary(act);
                    Map<String, Object> activity = null;
                    // Rows with the same activity id collapse into one activity entry, keyed by id
                    // and named from tmActivityName.
                    for(Map<String,Object> existAct : taskActList){
                        if(existAct.get("id").equals(act.get("id"))){
                            activity = existAct;
                            break;
                        }
                    }
                    if(activity==null){
                        activity = new HashMap<String,Object>();
                        activity.put("id", act.get("id"));
                        activity.put("name", act.get("tmActivityName"));
                        taskActList.add(activity);
                    }
                    // Check items are merged by item name and their values summed. For example,
                    // two rows of one activity with item X values 2 and 3 give X = 5, and items
                    // not yet seen are appended. The first row's list object is stored itself, so
                    // later merges add into that list.
                    if(act.containsKey("checkItems")){
                        if(activity.containsKey("checkItems")){
                            List<Map<String,Object>> existCheckItems = (List<Map<String, Object>>) activity.get("checkItems");
                            List<Map<String,Object>> checkItems = (List<Map<String, Object>>) act.get("checkItems");
                            for(Map<String,Object> checkItemMap : checkItems){
                                Map<String,Object> existCheckItemMap = null;
                                for(Map<String,Object> item : existCheckItems){
                                    if(item.get("item").equals(checkItemMap.get("item"))){
                                        Integer value = (Integer)item.get("value");
                                        value += (Integer)checkItemMap.get("value");
                                        item.put("value", value);
                                        existCheckItemMap = item;
                                        break;
                                    }
                                }
                                if(existCheckItemMap==null){
                                    existCheckItems.add(checkItemMap);
                                }
                            }
                        }else{
                            activity.put("checkItems", act.get("checkItems"));
                        }
                    }
                    // Overdue keeps the maximum value. A row with positive overdueDays updates the
                    // largest days. Only a row without positive days contributes overdueHours, so
                    // an entry can end up with both keys, set by different rows.
                    Long overdueDays = (Long) act.get("overdueDays");
                    if(overdueDays != null && overdueDays>0 ){
                        if(activity.containsKey("overdueDays")){
                            Long days = (Long)activity.get("overdueDays");
                            if(overdueDays>days){
                                activity.put("overdueDays", overdueDays);
                            }
                        }else {
                            activity.put("overdueDays", overdueDays);
                        }
                    }else{
                        Long overdueHours = (Long) act.get("overdueHours");
                        if(overdueHours!=null && overdueHours>0){
                            if(activity.containsKey("overdueHours")){
                                Long hours = (Long)activity.get("overdueHours");
                                if(overdueHours>hours){
                                    activity.put("overdueHours", overdueHours);
                                }
                            }else {
                                activity.put("overdueHours", overdueHours);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Mobile task list: runs queryByTargetAndBusinessUnit with board data, no business unit and at
     * most one target id, then filters the result by state flags.
     */
    public List<TaskDTO> getAllTaskByTargetForMobile(AuthoredUser user,Map<String, Object> condition) {
        List<TaskDTO> tasks = null;
        Boolean exception = false;
        Boolean importance = false;
        Boolean emergency = false;
        Boolean other = false;
        List<String> targetIds = new ArrayList<String>();
        if(condition.containsKey("targetId") && condition.get("targetId")!=null){
            targetIds.add(condition.get("targetId").toString());
        }
        if(condition.containsKey("states") && condition.get("states")!=null){
            List states = (List) condition.get("states");
            // Filtering applies only when fewer than four states are given. Four or more states
            // leave every flag false, and so does a missing states entry; in both cases all tasks
            // are returned unfiltered.
            if(states.size()<4) {// 輸入 4 全部時
                exception = states.contains("exception"); // 行程異常
                importance = states.contains("importance");// 重要
                emergency = states.contains("emergency");// 緊急
                other = states.contains("other");// 其他
            }
        }

        List<TaskDTO> result = new ArrayList<TaskDTO>();
        tasks = queryByTargetAndBusinessUnit(user, null, targetIds ,true);

        // The else-if chain adds each task at most once, even when it matches several chosen
        // states. "other" means no exception activity, importance 0 and emergency 0.
        if(exception || importance || emergency || other){
            Boolean hasException;
            for(TaskDTO task : tasks){
                hasException = !CollectionUtils.isEmpty(task.getActivities()) && task.getActivities().stream().filter(x-> x.containsKey("exception") && (Boolean) x.get("exception")).findFirst().isPresent();
                if(exception && hasException){//行程異常
                    result.add(task);
                }else if(importance && !task.getImportance().equals(0)){//重要
                    result.add(task);
                }else if(emergency && !task.getEmergency().equals(0)){//緊急
                    result.add(task);
                }else if(other && !hasException && task.getImportance().equals(0) && task.getEmergency().equals(0)){//其他
                    result.add(task);
                }

            }
        }else{
            result = tasks;
        }

        return result;
    }

    public void increaseReadCount(Long taskId) {
        //先匹配id为专案
        if (0 == taskMapper.increaseReadCount(taskId)){
            ptmTransformService.increaseProjectCardReadCount(taskId);
        }
    }

    /**
     * Follows the same flow as setCheckSummary, but the summary branch goes through
     * setSummaryLayoutAbstract. The map must also carry a needHistoryInfo entry, whose text is
     * parsed as a boolean: only "true", in any case, gives true.
     */
    public void setCheckSummaryAbstract(Map<String, Object> slowestActivityMap) {
        String tmTaskId = (String) slowestActivityMap.get("tmTaskId");
        String tmActivityId = (String) slowestActivityMap.get("id");
        long taskId = (long) slowestActivityMap.get("taskId");
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());

        //机制类的职能建议、职能审批活动不取看板数据
        if(Objects.equals("MECHANISM",themeActivity.getPattern()) && Objects.equals("POSITIONSUGGESTION", themeActivity.getCategory())){
            return;
        }
        if(Objects.equals("MECHANISM",themeActivity.getPattern()) && Objects.equals("POSITIONAPPROVAL", themeActivity.getCategory())){
            return;
        }

        boolean needCountData = true;
        if (themeActivity.hasOperations()) {
            Optional<TmOperationDTO> tmOperationDTOOptional = themeActivity.getPages().getOperations().stream().findFirst();
            tmOperationDTOOptional.ifPresent(tmOperationDTO -> slowestActivityMap.put("operation", tmOperationDTO.getDescription()));
            needCountData = false;
        }

        if (themeActivity.hasCheckItems()) {
            setCheckItems(slowestActivityMap, themeActivity, taskId, tmTaskId, tmActivityId);
            needCountData = false;
        }

        if (themeActivity.hasCountItems() || themeActivity.existSummaryFields()) {
            boolean needHistoryInfo = Boolean.valueOf(slowestActivityMap.get("needHistoryInfo").toString());
            setSummaryLayoutAbstract(slowestActivityMap, tmTaskId, tmActivityId, taskId, themeActivity, needHistoryInfo);
            needCountData = false;
        }

        if (needCountData) {
            setTodo(slowestActivityMap, taskId, tmTaskId, tmActivityId);
        }
    }

    /**
     * Differs from setSummaryLayout in three ways: needHistoryInfo is added to the view-action
     * data sent to the abstract endpoint, the response must contain summaryLayoutStr, and that
     * value (not the whole response) becomes the layout and is what gets cached.
     */
    private void setSummaryLayoutAbstract(Map<String, Object> slowestActivityMap, String tmTaskId, String tmActivityId, long taskId, TmActivityResponseDTO activityDto, boolean needHistoryInfo) {
        try {
            // 取得读卡片缓存
            Long backlogId = 0L;
            String projectSummaryLayout = null;
            if (activityDto.hasSummaryFields() && activityDto.isCardCache()) {
                Map backlog = backlogMapper.getProjectSummaryLayout(taskId, tmActivityId);// 取得 projectSummaryLayout
                backlogId = Long.parseLong(backlog.get("backlogId").toString());
                projectSummaryLayout = backlog.getOrDefault("projectSummaryLayout", "").toString();
            }

            // 判断读卡片缓存结果 , 以决定是否要取 UIbot 资料
            boolean hasGetUiBot = false;
            if (activityDto.hasCountItems()) {
                hasGetUiBot = true;
            } else if (activityDto.hasSummaryFields() && (!activityDto.isCardCache() || StringUtils.isEmpty(projectSummaryLayout))) {
                hasGetUiBot = true;
            } else if (!activityDto.hasSummaryFields()) {
                hasGetUiBot = true;
            }

            //取 UIbot 资料
            BaseResultDTO<Map<String, Object>> actionResponse = null;
            if (hasGetUiBot) {
                Object activityData = bpmBacklogActionCreateService.getViewActions(taskId, tmActivityId);
                // The view-action object must be a Map here, since it is cast and then modified
                // before the call.
                Map activityDataMap = (Map) activityData;
                activityDataMap.put("needHistoryInfo", needHistoryInfo);
                actionResponse = aglieService.getProjectCardDataAbstract(tmTaskId, tmActivityId, taskId, activityDataMap);
                if (actionResponse == null || actionResponse.getResponse() == null || !actionResponse.getResponse().containsKey("summaryLayoutStr"))
                    return;
            }

            // 设定摘要欄位
            if (activityDto.hasSummaryFields()) {
                if (activityDto.isCardCache() && !StringUtils.isEmpty(projectSummaryLayout)) {
                    slowestActivityMap.put("summaryLayout", JsonUtils.jsonToObject(projectSummaryLayout, new HashMap().getClass()));
                } else if (actionResponse != null) {
                    slowestActivityMap.put("summaryLayout", actionResponse.getResponse().get("summaryLayoutStr"));
                    if (activityDto.isCardCache()) {
                        updateSummaryLayoutCache(backlogId, JsonUtils.objectToString(actionResponse.getResponse().get("summaryLayoutStr")));
                    }
                }
            }

            // 取值 Countitem
            if (activityDto.hasCountItems() && null != actionResponse) {
                Map<String, Object> pageDataMap = (Map<String, Object>) actionResponse.getResponse().get("pageData");
                if (MapUtils.isNotEmpty(pageDataMap)) {
                    Optional<Map.Entry<String, Object>> dataOption = pageDataMap.entrySet().stream().findFirst();
                    dataOption.ifPresent(stringObjectEntry -> {
                        slowestActivityMap.put("countItems", ActivityUtils.getCountItemsResult(stringObjectEntry.getValue(), true));
                    });
                }
            }
            //附加看板配呈配置
            cardPresentConfigQryService.setCardPresentConfigs(slowestActivityMap, TmPageName.PROJECT_CARD_NAME.getValue());
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error", error);
        }
    }

    public List<Task> getTasksByTenantId(AuthoredUser user) {
		// Returns the tenant's tasks with one row per tmTaskId, keeping the first occurrence in
		// mapper order; for example, tmTaskIds A, B, A become A, B. Duplicates are removed in
		// place through the iterator. A null user or blank tenant id yields null, not an empty
		// list.
		if (user != null && !org.apache.commons.lang.StringUtils.isBlank(user.getTenantId())) {
			List<Task> tasks = taskMapper.getTasksByTenantId(user.getTenantId());
			if (!CollectionUtils.isEmpty(tasks)) {
				Set<String> taskIds = Sets.newHashSetWithExpectedSize(tasks.size());
				ListIterator<Task> taskListIte = tasks.listIterator();
				while (taskListIte.hasNext()) {
					Task task = taskListIte.next();
					if(taskIds.contains(task.getTmTaskId())){
                        taskListIte.remove();
                        continue;
					}
					taskIds.add(task.getTmTaskId());
				}
			}
			return tasks;
		}
		return null;
	}

    public List<QueryTaskVO> queryTasks(AuthoredUser user, QueryTaskParameter queryTaskParameter) {
		Map<String, Object> parameter = new HashMap<>();
		// Proxy target user ids are appended to the caller's own personInCharges list, so the
		// passed parameter object is changed by this call.
		List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
		if (!CollectionUtils.isEmpty(proxyUserResps)) {
			for (ProxyUserResp proxyUserResp : proxyUserResps) {
				queryTaskParameter.getPersonInCharges().add(proxyUserResp.getUserId());
			}
		}
		parameter.put("personInCharges", queryTaskParameter.getPersonInCharges());
		parameter.put("tenantId", user.getTenantId());
		parameter.put("tmTaskIds", queryTaskParameter.getTmTaskIds());
		List<QueryTaskVO> queryTaskList = new ArrayList<>();
		// The mapper result is copied into a new list, so the caller gets an empty list when the
		// result is null or empty.
		List<QueryTaskVO> flowTaskList = taskMapper.queryTask(parameter);
		if (!CollectionUtils.isEmpty(flowTaskList)) {
			queryTaskList.addAll(flowTaskList);
		}
		return queryTaskList;
	}

}
