/*
 * Works out which tasks can run next from a data state of a project. postExecutePath resolves the
 * project and its top-level code, then records the user project and the starting state. It stops
 * there if the start is the target or a project end. Otherwise it loads the tasks leaving that
 * state, buckets them by group, and ranks each bucket. Only the top task of each bucket is
 * reloaded with its flow graph.
 */
package com.drarenor.athena.kmservice.dtd;

import org.apache.commons.collections4.CollectionUtils;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.StateMap;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.definition.features.DataTagging;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.dto.TaskPathResp;
import com.drarenor.athena.dto.TaskPathVo;
import com.drarenor.athena.kmservice.povo.DataRequest;
import com.drarenor.athena.kmservice.service.KmApplicationService;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * get dtd data and service
 */
@Service
public class DtdService {

	/**
	 * Backs all project, state, task and flow lookups, and supplies the tenant version used to
	 * pick the application.
	 */
	@Autowired
	@Qualifier("dataMapDataPickService")
	private DataMapDataPickService dataPickService;


	@Autowired
	KmApplicationService kmApplicationService;

	public Project getProjectByCode(String code) throws DWException {
		Project p = dataPickService.findBetter(code, Project.class);
		return p;
	}

	/**
	 * Finds the user-run instance of a project, matched by primary project code and initial state
	 * code with executeType fixed to user.
	 */
	public Project getUserProject(String projectCode, String stateCode) throws DWException {
		Project up = null;
		Map<String, Object> param = new HashMap<>();
		param.put("primaryProjectCode", projectCode);
		param.put("init.code", stateCode);
		param.put("executeType", "user");

		up = dataPickService.findOne(BasicQuery.of(param,null), Project.class);

		return up;
	}

	public DataState getDataState(String code) throws DWException {
		return dataPickService.findByCode(code, DataState.class);
	}

	public TaskPathResp postExecutePath(DataRequest request) throws DWException {
		// 设置eocinfo信息到线程变量
		ServiceUtils.getContext().setEocInfo(request.getEocInfo());
		TaskPathResp resp = new TaskPathResp();

		String tenantId = ServiceUtils.getTenantId();
		request.setTenantId(tenantId);
		Project pro = getProjectByCode(request.getProjectCode());
		if (null == pro) {
			throw new DWException("P.DM.500.0001",  I18nUtils.getValue("P.DM.500.0001")
					+ request);
		}
		// A sub-project resolves to its primary project, so the user project is looked up under
		// the top-level code.
		String topProjectCode = pro.getCode();

		if (null != pro.getPrimaryProjectCode()) {
			topProjectCode = pro.getPrimaryProjectCode();
		}

		Application application = kmApplicationService.applicationByCodeAndVersion(pro.getApplication(),dataPickService.tenantVersion());

		// A missing application counts as individualAll false, so no tasks are filtered out below.
		boolean individualAll = Optional.ofNullable(application).map(Application::getIndividualAll).orElse(false);

		Project up = getUserProject(topProjectCode, request.getFromStateCode());

		resp.setStartProject(up);

		DataState begin = getDataState(request.getFromStateCode());
		resp.setFromState(begin);

		// This early return leaves paths empty, but the response still carries the start project
		// and the from state.
		if (reachProjectEnd(request.getFromStateCode(), request.getToStateCode(), pro)) {
			return resp;
		}

		List<Task> tasks = bestTaskByFrom(request.getFromStateCode(), request);

		if (!tasks.isEmpty()) {
			Map<String, List<Task>> groups = new HashMap<>();

			//未开启继承则只取租户自身任务
			tasks.removeIf(t->individualAll && "SYSTEM".equals(t.getTenantId()));

			// Tasks without a group fall into default, so each task lands in exactly one bucket
			// keyed by its group.
			tasks.forEach(t -> {
				if (null == t.getGroup()) {
					t.setGroup("default");
				}
				groups.computeIfAbsent(t.getGroup(), k -> new ArrayList<>()).add(t);
			});
			for (Map.Entry<String, List<Task>> entry:groups.entrySet()) {
				List<Task> v = entry.getValue();
				// 优先级 分值计算
				sortTasks(v, request);
				TaskPathVo vo = new TaskPathVo();
				vo.setTasks(v);

				// Only the top-scored task is reloaded in full; the rest of the list keeps the
				// objects returned by the query.
				Task first = v.get(0);

				first = fillTaskDetail(first);

				dealFeatures(first);

				vo.setTask(first);

				v.set(0, first);

				resp.getPaths().add(vo);

			}

		}

		return resp;

	}

	private void dealFeatures(Task detail) {
		if(null == detail) {
			return;
		}
		detail.setFeatures(detail.getFeeInfo());
	}

	/**
	 * Fetches the full task by its code and attaches its flow graph when a flow code is set. A
	 * null task passes through as null.
	 */
	private Task fillTaskDetail(Task task) throws DWException {
		if (task == null) {
			return null;
		}

		task = dataPickService.findBetter(task.getCode(), Task.class);

		if (null != task.getFlowCode()) {

			FlowGraph graph = dataPickService.findByCode(task.getFlowCode(), FlowGraph.class);

			task.setFlow(graph);
		}
		return task;
	}

	/**
	 * Queries tasks whose from list includes the state. Each task's group comes from the first
	 * state map whose input is that state. If that map has no group, the task's group stays
	 * unchanged and the search still stops.
	 */
	private List<Task> bestTaskByFrom(String from, DataRequest request) throws DWBusinessException {
		List<String> codes = new ArrayList<>();
		codes.add(from);

		Map<String, Object> param = new HashMap<>();
		param.put("from", codes);

		List<Task> tasks =  dataPickService.find(BasicQuery.of(param, request.getEocInfo()), Task.class);
		tasks.forEach(task ->{
			for(StateMap sm: task.getStateMaps()) {
				if(!from.equals(sm.getInput())) {
					continue;
				}
				if(null!=sm.getGroup()) {
					task.setGroup(sm.getGroup());
				}
				break;
			}
		});
		return tasks;
	}

	/**
	 * Rewrites each score in place as priority times 100 plus the base score. It then adds the
	 * weight of each data feature named in the request and sorts highest first. For example,
	 * priority 2, score 5 and one matching feature of weight 10 give 215, which ranks ahead of
	 * priority 2 with score 0 at 200.
	 */
	private void sortTasks(List<Task> tasks, DataRequest request) {

		for (Task t : tasks) {
			if (null == t.getPriority()) {
				t.setPriority(0);
			}
			if (null == t.getScore()) {
				t.setScore(0);
			}

			t.setScore(t.getPriority() * 100 + t.getScore());

			if (CollectionUtils.isNotEmpty(t.getDataFeatures())) {
				if (!request.getDateFeatures().isEmpty()) {
					for (DataTagging dt : t.getDataFeatures()) {
						if (request.getDateFeatures().contains(dt.getCode())) {
							t.setScore(t.getScore() + dt.getWeight());
						}
					}
				}
			}
		}

		tasks.sort((o1, o2) -> o2.getScore() - o1.getScore());

	}


	/**
	 * Returns true when the current state is the target or matches the code of any project end
	 * state. A project with no ends finishes only at the target.
	 */
	private boolean reachProjectEnd(String current, String to, Project project) {
		if (to.equals(current)) {
			return true;
		} else {
			if (null != project.getEnds()) {
				for (DataState state : project.getEnds()) {
					if (state.getCode().equals(current)) {
						return true;
					}
				}
			}
		}

		return false;
	}

}
