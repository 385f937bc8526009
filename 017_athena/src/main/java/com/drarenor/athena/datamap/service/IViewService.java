/*
 * Declares the datamap service's view endpoints as a REST interface. Each method maps one path
 * under /view to a handler, and every mapping here uses POST, including getPageUIElement and
 * getSystemHooks despite their get prefix. Most endpoints take the shared ViewRequest body, while
 * the update, schedule, word, workbench, bk and task-card calls take their own request or domain
 * types. Every method declares DWException, so callers handle failures through that one checked
 * type. Two endpoints carry extra annotations: postUpdateTaskScheduleFlag is marked
 * @AllowAnonymous, and taskCardField validates its argument through @Valid.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.BkRequest;
import com.drarenor.athena.datamap.povo.BkResponse;
import com.drarenor.athena.knowledgegraph.vo.TaskCardFieldRequest;
import com.drarenor.athena.datamap.povo.TaskCardFieldVO;
import com.drarenor.athena.datamap.povo.TasksWithCustomizeRequest;
import com.drarenor.athena.datamap.povo.ViewRequest;
import com.drarenor.athena.datamap.povo.WSConditionDTO;
import com.drarenor.athena.datamap.povo.WordTaskReq;
import com.drarenor.athena.datamap.povo.WorkbenchSettingByConfigTypeRequest;
import com.drarenor.athena.datamap.povo.WorkbenchSettingRequest;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.dto.ActivityBaseInfoVO;
import com.drarenor.athena.dto.TaskSchedule;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

/**
 * VIEW相關微服務
 */
@DWRestfulService
public interface IViewService extends DWService {
        /**
         * 取得PROJECT的详细信息
         */
        @DWRequestMapping(path = "/view/project", method = DWRequestMethod.POST)
        Map<String, Object> postProject(ViewRequest request) throws DWException;

        /**
         * 取得PROJECT的详细信息2
         */
        @DWRequestMapping(path = "/view/project2", method = DWRequestMethod.POST)
        Map<String, Object> postProject2(ViewRequest request) throws DWException;

        /**
         * 取得PROJECT的详细信息
         */
        @DWRequestMapping(path = "/view/projectList", method = DWRequestMethod.POST)
        List<Object> postProjectList(ViewRequest request) throws DWException;

        /**
         * 取得PROJECT的详细信息2
         */
        @DWRequestMapping(path = "/view/projectList2", method = DWRequestMethod.POST)
        List<Object> postProjectList2(ViewRequest request) throws DWException;

        /**
         * Takes the same ViewRequest body as postProjectList, but the result is typed as
         * List<Project> rather than List<Object>, so callers get project objects without casting
         * each element.
         */
        @DWRequestMapping(path = "/view/projectListBasic", method = DWRequestMethod.POST)
        List<Project> postProjectListBasic(ViewRequest request) throws DWException;

        /**
         * 取得TASK 的詳細信息
         */
        @DWRequestMapping(path = "/view/taskList", method = DWRequestMethod.POST)
        List<Task> postTaskList(ViewRequest request) throws DWException;

        /**
         * 取得TASK 的詳細信息
         */
        @DWRequestMapping(path = "/view/taskListApprove", method = DWRequestMethod.POST)
        List<ActivityBaseInfoVO> postTaskListApprove(ViewRequest request) throws DWException;

        /**
         * Returns a map keyed by String, unlike postTaskList, which returns a typed List<Task>
         * from the same ViewRequest body, so callers here must look entries up by key and cast the
         * values themselves.
         */
        @DWRequestMapping(path = "/view/tasks", method = DWRequestMethod.POST)
        Map<String, Object> postTasks(ViewRequest request) throws DWException;

        /**
         * Paths are matched as written, so /view/task and /view/tasks are separate handlers even
         * though both take a ViewRequest and return a Map.
         */
        @DWRequestMapping(path = "/view/task", method = DWRequestMethod.POST)
        Map<String, Object> postTask(ViewRequest request) throws DWException;

        /**
         * Shares its element type, ActivityBaseInfoVO, with postTaskListApprove, so results from
         * both endpoints can be read by the same client code.
         */
        @DWRequestMapping(path = "/view/tasksByProject", method = DWRequestMethod.POST)
        List<ActivityBaseInfoVO> postTasksByProject(ViewRequest request) throws DWException;

        /**
         * 取得QUERY的邮件的详细信息
         */
        @DWRequestMapping(path = "/view/emails", method = DWRequestMethod.POST)
        Object postEmails(ViewRequest request) throws DWException;

        /**
         * 取得邮件的详细信息
         */
        @DWRequestMapping(path = "/view/email", method = DWRequestMethod.POST)
        Object postEmail(ViewRequest request) throws DWException;

        /**
         * 更新project
         * @param project
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/updateProject", method = DWRequestMethod.POST)
        Object postUpdateProject(Project project) throws DWException;
        /**
         * 更新task
         * @param task
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/updateTask", method = DWRequestMethod.POST)
        Object postUpdateTask(Task task) throws DWException;

        /**
         * 更新task scheduleFlag
         * @param task
         * @throws DWException
         */
        @AllowAnonymous
        @DWRequestMapping(path = "/view/updateTaskScheduleFlag", method = DWRequestMethod.POST)
        void postUpdateTaskScheduleFlag(Task task) throws DWException;

        /**
         * 执行task schedule
         * @param taskSchedule
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/taskSchedule", method = DWRequestMethod.POST)
        Object postTaskSchedule(TaskSchedule taskSchedule) throws DWException;

        /**
         * 删除task schedule
         * @param taskSchedule
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/deleteTaskSchedule", method = DWRequestMethod.POST)
        Object postDeleteTaskSchedule(TaskSchedule taskSchedule) throws DWException;

        /**
         * 取得证通进度 的用户待办任务清单
         * @param request
         * @return
         * @throws DWException
         */
        @SuppressWarnings("Duplicates")
        @DWRequestMapping(path = "/view/projectTasks", method = DWRequestMethod.POST)
        Object postProjectTasks(ViewRequest request) throws DWException;

        /**
         * 根据卡片中活动的name,refApp获取dataMap中活动的code
         */
        @DWRequestMapping(path = "/view/activityStartTargetCode", method = DWRequestMethod.POST)
        Map<String, Object> postActivityStartTargetCode(ViewRequest request) throws DWException;

        /**
         * 根据project code和app code取project
         */
        @DWRequestMapping(path = "/view/projectInputData", method = DWRequestMethod.POST)
        Map<String, Object> postProjectInputData(ViewRequest request) throws DWException;

        /**
         * 根据project code和app code取活动任务
         */
        @DWRequestMapping(path = "/view/taskInputData", method = DWRequestMethod.POST)
        Object postTaskInputData(ViewRequest request)throws DWException;

        /**
         * 根据project code和app code取活动任务
         */
        @DWRequestMapping(path = "/view/tasksForWord", method = DWRequestMethod.POST)
        Object postTasksForWord(WordTaskReq wordTaskReq)throws DWException;

        /**
         * 根据project code和app code取活动任务
         */
        @DWRequestMapping(path = "/view/tasksForWord2", method = DWRequestMethod.POST)
        Object postTasksForWord2(WordTaskReq wordTaskReq)throws DWException;

        /**
         * 获取机构信息
         * @return
         */
        @DWRequestMapping(path = "/view/mechanism", method = DWRequestMethod.POST)
        Object postMechanism(ViewRequest req)throws DWException;

        /**
         * 开窗获取信息
         * @return
         */
        @DWRequestMapping(path = "/view/openWindows", method = DWRequestMethod.POST)
        Object postOpenWindows(ViewRequest req)throws DWException;

        /**
         * 开窗获取决策信息
         * @return
         */
        @DWRequestMapping(path = "/view/openWindowDecisions", method = DWRequestMethod.POST)
        Object postOpenWindowDecisions(ViewRequest req)throws DWException;

        /**
         * 获取新版工作台配置信息
         * @return
         */
        @DWRequestMapping(path = "/view/cardConfig", method = DWRequestMethod.POST)
        Object postCardConfig(ViewRequest req)throws DWException;


        /**
         * Unlike postCardConfig, which returns an untyped Object for the same ViewRequest, this
         * returns List<WSConditionDTO>, the type that postWorkbenchSetting also returns for a
         * WorkbenchSettingRequest.
         */
        @DWRequestMapping(path = "/view/newCardConfig", method = DWRequestMethod.POST)
        List<WSConditionDTO> postNewCardConfig(ViewRequest req)throws DWException;

        /**
         * 根据页面code获取新版工作台配置信息
         * @param request
         */
        @DWRequestMapping(path = "/view/workbenchSetting", method = DWRequestMethod.POST)
        List<WSConditionDTO> postWorkbenchSetting(WorkbenchSettingRequest request)throws DWException;

        /**
         * 根据页面code获取新版工作台配置信息
         */
        @DWRequestMapping(path = "/view/workbenchSetting/configTypes", method = DWRequestMethod.POST)
        Object postWorkbenchSettingByConfigTypes(WorkbenchSettingByConfigTypeRequest request) throws DWException;

        /**
         * 根据pageCode获取pageUIElement apps内容
         * @return
         */
        @DWRequestMapping(path = "/view/pageUIElement", method = DWRequestMethod.POST)
        Object getPageUIElement(ViewRequest request)throws DWException;

        /**
         * 根据task code+数据字段code获取数据值
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/taskCardField", method = DWRequestMethod.POST)
        List<TaskCardFieldVO> taskCardField(@Valid TaskCardFieldRequest request) throws DWException;

        /**
         * 根据task code查询多个任务名称
         * @return
         */
        @DWRequestMapping(path = "/view/taskNamesByCodes", method = DWRequestMethod.POST)
        List<Task> postTaskNamesByCodes(ViewRequest request) throws DWException;

        /**
         * 根据产品(projectCode)获取doNext项目名称
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/projectNamesByCodes", method = DWRequestMethod.POST)
        List<Project> postProjectNamesByCodes(ViewRequest request) throws DWException;

        /**
         * 根据app获取app挂载的systemHook信息
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/systemHooks", method = DWRequestMethod.POST)
        List<Object> getSystemHooks(ViewRequest request) throws DWException;


        /**
         * 用户任务（按照产品、产品组件管理者维度统计一般用户任务）
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/bk", method = DWRequestMethod.POST)
        BkResponse postBk(BkRequest request) throws DWException;

        /**
         * 用户任务（按照产品、产品组件管理者维度统计管理者专属用户任务）
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/bkMeta", method = DWRequestMethod.POST)
        BkResponse postBkMeta(BkRequest request) throws DWException;

        /**
         * 根据用户ID/组件组合查询专案及任务清单
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/tasksWithCustomize", method = DWRequestMethod.POST)
        Object postTasksWithCustomize(TasksWithCustomizeRequest request) throws DWException;

        /**
         * 根据task/activity code和数据字段code获取缩短数据字段名称
         * @param request
         * @return
         * @throws DWException
         */
        @DWRequestMapping(path = "/view/activityInputDataEntityName", method = DWRequestMethod.POST)
        Object postActivityInputDataEntityName(BkRequest request) throws DWException;
}
