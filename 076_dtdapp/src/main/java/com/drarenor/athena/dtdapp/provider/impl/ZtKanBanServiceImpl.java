/*
 * Turns JSON request strings into typed arguments for kanban queries over programs, projects,
 * sprints, products, modules and stories in ZtKanBanService, and into task-list queries in
 * DtdappProjectService. Most methods parse the raw string with fastjson, read named keys, apply a
 * few defaults and hand the values on, returning the delegate's result unchanged. Story list
 * endpoints default page to 1 and size to 10, while export endpoints fix page 1 and size 999999 so
 * a single page holds every row. The two task-list methods fill missing department, program,
 * project and date fields by writing into the caller's request object, and only then delegate.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dtdapp.pojo.constants.Constant;
import com.drarenor.athena.dtdapp.pojo.dto.ztkanban.queryTaskReq;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProject;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.DemandVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.PageVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtDeptVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtModuleLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectLevelVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtProjectVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryVO;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtTaskRespVO;
import com.drarenor.athena.dtdapp.provider.IZtKanBanService;
import com.drarenor.athena.dtdapp.service.DtdappProjectService;
import com.drarenor.athena.dtdapp.service.ZtKanBanService;
import com.drarenor.athena.dtdapp.util.DateUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class ZtKanBanServiceImpl implements IZtKanBanService {

	/**
	 * Answers every kanban lookup and export in this class. The two task-list methods also use it
	 * to find project ids.
	 */
	@Autowired
	private ZtKanBanService ztKanBanService;

	/**
	 * Used only by the two task-list methods, which pass it the completed request and a scene
	 * constant.
	 */
	@Autowired
	private DtdappProjectService projectService;

	@Override
	public List<ZtProjectLevelVO> getProgram() {
		return ztKanBanService.getProgramLevel();
	}

	@Override
	public List<ZtProject> getProjectByProgram(String requestMap) {
		// The string is parsed to a Map and then re-serialized into a JSONObject, so getObject can
		// convert each value to the asked type. For example, "id":5 is read back as "5". An absent
		// key yields null, which is passed on as is.
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String id = jsonObject.getObject("id", String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		// The literal "project" tells the shared service method which kind of child record to
		// return under the given id.
		return ztKanBanService.getProjectByProgramAndType(id, "project", isShowAll);
	}

    @Override
    public PageVO<ZtProjectVO> getProjectByProgramAndProject(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String projectId = jsonObject.getObject("project_id", String.class);
		// Unlike the story list endpoints, page and size get no default here, so a missing value
		// reaches the service as null.
		Integer page = jsonObject.getObject("page", Integer.class);
		Integer size = jsonObject.getObject("size", Integer.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		//开始状态排序
		String begin_sort = jsonObject.getObject("begin_sort", String.class);
		String end_sort = jsonObject.getObject("end_sort", String.class);
		String total_demand_sort = jsonObject.getObject("total_demand_sort", String.class);
		String completed_demand_sort = jsonObject.getObject("completed_demand_sort", String.class);
		String residue_sort = jsonObject.getObject("residue_sort", String.class);
        return ztKanBanService.getProjectByProgramAndProject(projectId, page, size,isShowAll,begin_sort,end_sort,total_demand_sort,completed_demand_sort,residue_sort);
    }

	@Override
	public List<ZtProject> getSprintByProject(String request) {
		Map jsonMap = JSON.parseObject(request,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		// "id" is read as a JSON array here, not as a scalar as in getProjectByProgram.
		// Re-serializing it and parsing with String.class turns numeric elements such as [3,5]
		// into "3" and "5".
		JSONArray jsonArray = jsonObject.getJSONArray("id");
		List<String> projectIds = JSON.parseArray(JSON.toJSONString(jsonArray),String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		return ztKanBanService.getSprintByProgramAndType(projectIds, "sprint", isShowAll);
	}

    @Override
    public PageVO<ZtStoryVO> getStoryByProjectOrSprint(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		JSONArray jsonArray = jsonObject.getJSONArray("project_id");
		// Project ids are converted to Integer, so string elements like "7" become 7. A
		// non-numeric element makes fastjson fail the conversion.
		List<Integer> projectIds = JSON.parseArray(JSON.toJSONString(jsonArray),Integer.class);
		String sprintId = jsonObject.getObject("sprint_id", String.class);
		Integer page =  jsonObject.getObject("page", Integer.class);
		Integer size =  jsonObject.getObject("size", Integer.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);

		//排序
		String id_sort = jsonObject.getObject("id_sort", String.class);
		String plan_end_sort = jsonObject.getObject("plan_end_sort", String.class);
		String pri_sort = jsonObject.getObject("pri_sort", String.class);
		String estimate_sort = jsonObject.getObject("estimate_sort", String.class);
		String consumed_sort = jsonObject.getObject("consumed_sort", String.class);
		// The request key carries a "_number" part that the local variable name drops, so callers
		// must send associated_tasks_number_sort and associated_bugs_number_sort.
		String associated_tasks_sort = jsonObject.getObject("associated_tasks_number_sort", String.class);
		String associated_bugs_sort = jsonObject.getObject("associated_bugs_number_sort", String.class);

		// Only null or 0 trigger the defaults. For example, page 0 with size absent becomes page
		// 1, size 10, while a negative value passes through unchanged.
		page = (page == null|| page == 0) ? 1 : page;
		size = (size == null|| size == 0) ? 10 : size;

		// The status filter is read under the key "story_status", not "status".
		String status = jsonObject.getObject("story_status", String.class);

        return ztKanBanService.getStoryByProjectOrSprint(programId, projectIds, sprintId,page, size,isShowAll,status,id_sort,plan_end_sort,pri_sort,estimate_sort,consumed_sort,associated_tasks_sort,associated_bugs_sort);
    }

	@Override
	public List<ZtProduct> getProductByProgram(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String id = jsonObject.getObject("id", String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		return ztKanBanService.getProductByProgram(id, isShowAll);
	}

	@Override
	public List<ZtModuleLevelVO> getModuleByProduct(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		String productId = jsonObject.getObject("product_id", String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		return ztKanBanService.getModuleByProduct(programId, productId, isShowAll);
	}

	@Override
	public PageVO<ZtStoryVO> getStoryByProduct(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		String productId = jsonObject.getObject("product_id", String.class);
		JSONArray jsonArray = jsonObject.getJSONArray("module_id");
		// Module ids stay as strings here, while project ids in the project-side story query are
		// converted to Integer.
		List<String> moduleId = JSON.parseArray(JSON.toJSONString(jsonArray),String.class);
		//排序
		String id_sort = jsonObject.getObject("id_sort", String.class);
		String plan_end_sort = jsonObject.getObject("plan_end_sort", String.class);
		String pri_sort = jsonObject.getObject("pri_sort", String.class);
		String estimate_sort = jsonObject.getObject("estimate_sort", String.class);
		String consumed_sort = jsonObject.getObject("consumed_sort", String.class);
		String associated_tasks_sort = jsonObject.getObject("associated_tasks_number_sort", String.class);
		String associated_bugs_sort = jsonObject.getObject("associated_bugs_number_sort", String.class);
		Integer page =  jsonObject.getObject("page", Integer.class);
		Integer size =  jsonObject.getObject("size", Integer.class);
		page = (page == null|| page == 0) ? 1 : page;
		size = (size == null|| size == 0) ? 10 : size;
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);

		String status = jsonObject.getObject("story_status", String.class);
		return ztKanBanService.getStoryByProductOrModule(programId, productId, moduleId,page,size,isShowAll,status,id_sort,plan_end_sort,pri_sort,estimate_sort,consumed_sort,associated_tasks_sort,associated_bugs_sort);
	}

	@Override
	public void getProjectToExcel(Map<String, String> requestMap) {
		String projectId = requestMap.get("project_id");
		// The input is already a string map, so no JSON parsing is done. Boolean.parseBoolean
		// gives true only for "true" in any letter case; a missing or other value gives false.
		Boolean isShowAll = Boolean.parseBoolean(requestMap.get("isShowAll"));
		Integer page = 1;
		// A size of 999999 with page 1 makes the export fetch all rows in one page, instead of the
		// caller's paging.
		Integer size = 999999;
		// Nothing is returned, and this method does nothing beyond delegating.
		ztKanBanService.getProjectToExcel(projectId, page, size, isShowAll);
	}
	@Override
	public void getStoryByProjectToExcel(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		JSONArray jsonArray = jsonObject.getJSONArray("project_id");
		List<Integer> projectIds = JSON.parseArray(JSON.toJSONString(jsonArray),Integer.class);
		String sprintId = jsonObject.getObject("sprint_id", String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		Integer page = 1;
		Integer size = 999999;
		String status = jsonObject.getObject("story_status", String.class);
		ztKanBanService.getStoryByProjectToExcel(programId, projectIds, sprintId, page, size, isShowAll,status);
	}

	@Override
	public void getStoryByProductToExcel(String requestMap){
		// Here the string is parsed straight into a JSONObject, without the Map round trip the
		// other methods use. Key lookup and type conversion behave the same.
		JSONObject jsonObject =  JSONObject.parseObject(requestMap);
		String programId = jsonObject.getObject("program_id", String.class);
		String productId = jsonObject.getObject("product_id", String.class);
		Boolean isShowAll = jsonObject.getObject("isShowAll", Boolean.class);
		JSONArray jsonArray = jsonObject.getJSONArray("module_id");
		List<String> moduleId = JSON.parseArray(JSON.toJSONString(jsonArray),String.class);
		Integer page = 1;
		Integer size = 999999;
		String status = jsonObject.getObject("story_status", String.class);
		ztKanBanService.getStoryByProductToExcel(programId, productId, moduleId, page, size, isShowAll,status);
	}

    @Override
    public DemandVO getProjectDemandCompleteStatus(String requestMap){
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		JSONArray jsonArray = jsonObject.getJSONArray("project_id");
		List<Integer> projectIds = JSON.parseArray(JSON.toJSONString(jsonArray),Integer.class);
		String sprintId = jsonObject.getObject("sprint_id", String.class);
		// This flag is read from "is_show", not the "isShowAll" key the list endpoints use.
		Boolean isShow = jsonObject.getObject("is_show", Boolean.class);
        return ztKanBanService.getProjectDemandCompleteStatus(programId, projectIds, sprintId,isShow);
    }

	@Override
	public DemandVO getProductDemandCompleteStatus(String requestMap) {
		Map jsonMap = JSON.parseObject(requestMap,Map.class);
		JSONObject jsonObject =  JSONObject.parseObject(JSON.toJSONString(jsonMap));
		String programId = jsonObject.getObject("program_id", String.class);
		String productId = jsonObject.getObject("product_id", String.class);
		JSONArray jsonArray = jsonObject.getJSONArray("module_id");
		List<String> moduleIds = JSON.parseArray(JSON.toJSONString(jsonArray),String.class);
		Boolean isShow = jsonObject.getObject("is_show", Boolean.class);

		// Module ids are passed as strings, matching getStoryByProduct.
		return ztKanBanService.getProductDemandCompleteStatus(programId, productId, moduleIds, isShow);
	}

    @Override
    public List<ZtDeptVO> queryDeptList(Integer deptId) {
        // This and the four query methods below pass their id straight through, with no
        // defaulting.
        return ztKanBanService.queryDeptList(deptId);
    }

	@Override
	public List<ZtUser> queryUserList(Integer deptId) {
		return ztKanBanService.queryUserList(deptId);
	}

	@Override
	public List<ZtProjectLevelVO> queryProgramList(Integer programId) {
		return ztKanBanService.queryProgramList(programId);
	}

	@Override
	public List<ZtProjectLevelVO> queryProjectList(Integer programId) {
		return ztKanBanService.queryProjectList(programId);
	}

	@Override
	public List<ZtProjectLevelVO> querySprintList(Integer id) {
		return ztKanBanService.querySprintList(id);
	}

	@Override
	public ZtTaskRespVO queryTaskListByDept(queryTaskReq taskReq) {
		//若未提供部门，使用默认部门
		if (ObjectUtils.isEmpty(taskReq.getDeptId())) {
			taskReq.setDeptId(Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_DEPT_ID);
		}
		//未提供开始/结束时间，默认查询最近一个月
		if(StringUtils.isBlank(taskReq.getStartTime())
				|| StringUtils.isBlank(taskReq.getEndTime())) {
			//获取当前本地时间
			LocalDate previousDate = LocalDate.now().minusMonths(1);
			taskReq.setStartTime(DateUtils.parseLocalDateToString(previousDate, "yyyy-MM-dd"));
			taskReq.setEndTime(DateUtils.parseLocalDateToString(LocalDate.now(), "yyyy-MM-dd"));
		}
		//查询项目列表
		List<ZtProjectLevelVO> projectList = ztKanBanService.queryProjectList(null);
		if(CollectionUtils.isEmpty(projectList)) {
			// With no projects, an empty response is returned and the task query is skipped.
			return new ZtTaskRespVO();
		}
		// The ids are collected in the order the service returned them and stored on the request
		// for the dept-scene query.
		List<Integer> projectIdList = projectList.stream().map(ZtProjectLevelVO::getId).collect(Collectors.toList());
		taskReq.setProjectIdList(projectIdList);
		// The scene constant selects the department-based variant of the shared task query.
		return projectService.queryTaskListByCondition(taskReq, Constant.QUERY_TASK_LIST_SCENE_WITH_DEPT);
	}

	@Override
	public ZtTaskRespVO queryTaskListByProject(queryTaskReq taskReq) {
		//若未提供项目集，使用默认项目集
		if (ObjectUtils.isEmpty(taskReq.getProgramId())) {
			taskReq.setProgramId(Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_PROGRAM_ID);
		}
		//若未提供项目id，默认取项目集下的第一个项目
		if (ObjectUtils.isEmpty(taskReq.getProjectId())) {
			// This lookup uses the program id, which may have just been defaulted above, so the
			// program check must run first.
			List<ZtProjectLevelVO> projectList = ztKanBanService.queryProjectList(taskReq.getProgramId());
			if(CollectionUtils.isEmpty(projectList)) {
				return new ZtTaskRespVO();
			}
			// The first project in service order is used. A different ordering from
			// queryProjectList changes which project is shown.
			taskReq.setProjectId(projectList.get(0).getId());
		}
		//若未提供部门，使用默认部门
		if (ObjectUtils.isEmpty(taskReq.getDeptId())) {
			taskReq.setDeptId(Constant.DATA_SELF_DETERMINATION_DEVELOPMENT_CENTER_DEPT_ID);
		}
		//检测时间区间是否在人力可投入时长统计时间区间范围内，若不在，强制变更
		//若未提供开始时间，默认查询人力可投入时长统计时间区间开始日期
		if(StringUtils.isBlank(taskReq.getStartTime())
				|| LocalDate.parse(taskReq.getStartTime()).isBefore(Constant.CAL_AVAILABLE_DURATION_START_DATE)) {
			taskReq.setStartTime(DateUtils.parseLocalDateToString(Constant.CAL_AVAILABLE_DURATION_START_DATE, "yyyy-MM-dd"));
		}
		//若未提供结束时间，默认查询人力可投入时长统计时间区间结束日期
		if(StringUtils.isBlank(taskReq.getEndTime())
				|| LocalDate.parse(taskReq.getEndTime()).isAfter(Constant.CAL_AVAILABLE_DURATION_END_DATE)) {
			taskReq.setEndTime(DateUtils.parseLocalDateToString(Constant.CAL_AVAILABLE_DURATION_END_DATE, "yyyy-MM-dd"));
		}
		// Same delegate as queryTaskListByDept, but with the project scene and a single projectId
		// rather than a project id list.
		return projectService.queryTaskListByCondition(taskReq, Constant.QUERY_TASK_LIST_SCENE_WITH_PROJECT);
	}
}
