/*
 * Serves the version-1 project REST endpoints: project and task cards, project statistics,
 * sub-projects, task name and deadline updates, and department personnel structures. Most handlers
 * take the signed-in user from the "digi-middleware-auth-user-data" request attribute and pass it
 * to an injected service. Several choose between a PTM-side service and a BPM-side service by
 * calling AnalysisEngineTypeUtils.isPtm on a project or task id against the task table. The list
 * endpoints join BPM and non-BPM cards, then add data fields and business messages to them inside
 * a try block, so a failure there still returns the joined list. Every handler returns its result
 * through ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.domain.NewItemStatisticsInfo;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskGroupSettingDTO;
import com.drarenor.athena.atmc.project.model.ProjectPhasesDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.service.project.BpmCommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.project.CommonProjectHandleService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.dev.platform.model.PageCode;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.ProjectDeleteDTO;
import com.drarenor.athena.atmc.project.model.ProjectUpdateReqDTO;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;
import com.drarenor.athena.atmc.sdk.meta.dto.request.SubProjectRequestDTO;
import com.drarenor.athena.atmc.project.service.BpmProjectHandleService;
import com.drarenor.athena.atmc.project.service.BpmProjectUpdateService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.project.service.ProjectUpdateService;
import com.drarenor.athena.atmc.project.service.SubProjectQueryService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Because user is declared with required = false on every handler, a request without the auth
 * attribute reaches the handler with a null user; handlers that dereference it, such as
 * getProjectList, then need the attribute to be present.
 */
@RestController
@RequestMapping("/api/atmc/v1/project")
public class ProjectController {
    @Autowired
    private ProjectHandleService projectHandleService;
    /**
     * BPM-side counterpart of projectHandleService; handlers call one of the two based on isPtm,
     * or call both and join the results when building card lists.
     */
    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;
    @Autowired
    private ProjectUpdateService projectUpdateService;
    /**
     * BPM-side counterpart of projectUpdateService, used by the task update endpoints when the
     * resolved task id is not a PTM id.
     */
    @Autowired
    private BpmProjectUpdateService bpmProjectUpdateService;

    @Autowired
    protected SubProjectQueryService subProjectQueryService;

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    /**
     * Serves project card detail and abstract for ids that isPtm rejects;
     * commonProjectHandleService below serves the PTM ids.
     */
    @Autowired
    private BpmCommonProjectHandleService bpmCommonProjectHandleService;
    @Autowired
    private CommonProjectHandleService commonProjectHandleService;

    /**
     * Adds business messages to joined project card lists, always with the PROJECT_CARD page code.
     */
    @Autowired
    private BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;

    /**
     * Read only to check the taskOnOff and taskOnOffV2 switches before data fields are added to
     * cards.
     */
    @Autowired
    private ConfigService configService;

    @GetMapping("/list/changed")
    ResponseEntity<?> getProjectListChanged(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                            @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId){
        // clientId defaults to the empty string when absent, so the service never gets null for
        // it.
        boolean projectListChanged = projectHandleService.getProjectListChanged(user, clientId);
        return ResponseEntityWrapper.wrapperOk(projectListChanged);
    }
    @GetMapping("/statistics")
    ResponseEntity<?> getProjectStatistics(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // Uses the empty clientId and the two-argument overload, unlike getProjectList, which also
        // passes proxy users.
        List<ProjectCardDTO> projectList = projectHandleService.getProjectList(user, "");
        // addAll changes the list returned by projectHandleService in place, so that list must be
        // modifiable; an unmodifiable list would throw UnsupportedOperationException here.
        projectList.addAll(bpmProjectHandleService.getProjectList(user, ""));
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectStatistics(user, projectList));
    }

    @GetMapping("/statistics/newItem")
    ResponseEntity<?> getProjectNewItemStatisticsInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        NewItemStatisticsInfo statisticsInfo = projectHandleService.getProjectNewItemStatisticsInfo(user);
        return ResponseEntityWrapper.wrapperOk(statisticsInfo);
    }

    @GetMapping("/def/list")
    ResponseEntity<?> listDef(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestParam("type")String type){
        // type is a required request parameter, so Spring rejects a request that lacks it before
        // this line runs.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getListDef(user, type));
    }
    /**
     * 获得看板项目清单
     * @param user 当前登录用户信息
     * @param clientId
     * @return
     */
    @GetMapping("/list")
    ResponseEntity<?> getProjectList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                     @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId){
        List<ProjectCardDTO> result = new ArrayList<>();
        // Proxy target users are fetched once and handed to both engine queries below, so both
        // lists are built against the same proxy set; user is dereferenced here, so a missing auth
        // attribute ends in a NullPointerException.
        List<ProxyUserResp> proxyUserResps = projectHandleService.getProxyTargetUsers(user.getUserId(), user.getToken());
        // BPM cards are added first and non-BPM cards after them, which fixes the order of the
        // returned list.
        result.addAll(bpmProjectHandleService.getProjectList(user, clientId, true, proxyUserResps));
        result.addAll(projectHandleService.getProjectList(user, clientId, true, proxyUserResps));

        // Any exception during enrichment is only printed; the joined list is still returned,
        // possibly with some cards enriched and others not.
        try{
            // 走数据模型补充
           if (configService.operationConfig("true", 0,"taskOnOff") || configService.operationConfig("true" , 0,"taskOnOffV2"))  {
               // Runs when either switch check returns true; with both off, cards keep only what
               // the engine queries gave them.
               projectHandleService.addDataFieldsV2(result, user,"project-card");
           }

            // Runs whether or not the switches are on, but is skipped if addDataFieldsV2 throws,
            // since both share one try block.
            backlogBatchQueryBusinessDataService.setBusinessMessageForProject(result, user, PageCode.PROJECT_CARD.getValue());

        }catch (Exception e){
            e.printStackTrace();
        }

        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 获得项目下当前节点下的任务和其他的节点和流程信息
     * @param user
     * @param projectId
     * @param tmActivityId
     * @return
     */
    @Deprecated
    @GetMapping("/list/card/{projectId}/{tmActivityId}")
    ResponseEntity<?> getTaskCardInProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                             @PathVariable("projectId") long projectId, @PathVariable("tmActivityId") String tmActivityId) {
        // Always goes to the BPM service, with no isPtm check on projectId.
        Map projectCard = bpmProjectHandleService.getProjectCard(user, projectId, tmActivityId);
        return ResponseEntityWrapper.wrapperOk(projectCard);
    }

    /**
     * 项目卡片信息
     * @param user 当前登录用户信息
     * @param projectId
     * @return
     */
    @GetMapping("/list/card/{projectId}")
    ResponseEntity<?> getProjectCardInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                         @PathVariable("projectId") long projectId) {
        Map map;
        // The engine is decided from projectId alone; PTM ids go to commonProjectHandleService and
        // all others to the BPM common service.
        boolean isPtm = AnalysisEngineTypeUtils.isPtm(projectId, FlowEngineTableEnum.task);
        if(isPtm){
            map = commonProjectHandleService.getProjectCardSelf(user, projectId);
        }else {
            map = bpmCommonProjectHandleService.getProjectCardSelf(user, projectId);
        }
        return ResponseEntityWrapper.wrapperOk(map);
    }

    /**
     * 根据项目任务Id获取项目任务详情
     * @param id
     * @param type
     * @return
     */
    @GetMapping("/getMainTaskById/{id}/{type}")
    ResponseEntity<?> getMainTaskById(@PathVariable("id") String id, @PathVariable("type") String type) {
        // No user is passed; the result depends only on id and type.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getMainTaskById(id, type));
    }

    /**
     * 获取当前项目树中的任务列表
     * @param projectId 项目Id
     * @return
     */
    @GetMapping("/{projectId}/tasklist")
    ResponseEntity<?> getTaskList(@PathVariable("projectId") Long projectId) {
        // Takes no user, so the task list is not filtered by caller here.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getTaskList(projectId));
    }

    /**
     *
     * @param updateReqDTO
     * 请求参数如下：
     * {
     * "taskName": "任务结束task4",      任务名称
     * "taskId": "213iOGIAe0EmhLDhwJABa_at10828",      BPM-任务idcon
     * （如：12HZ3UKNOE6DBaGedlPu8_at11978，由于id重复问题会在数据库中查询）;PTM-ActivityCode
     * "planFinishTime": "2022-06-09 15:17:00",     截止时间
     * "modifyField": "endTime"   要修改的字段（endTime-截止时间，taskName-任务名称）
     * }
     * @return
     */
    @PostMapping("/updateAllTaskNameAndTime")
    ResponseEntity<?> updateAllTaskNameAndTime(@Validated @RequestBody ProjectUpdateReqDTO updateReqDTO){
        // The task id is resolved from the request body first, because the engine check needs a
        // numeric id; per the request notes, a BPM task id may be looked up in the database.
        Long taskId = projectUpdateService.getTaskId(updateReqDTO);
        // The same DTO goes to whichever update service matches the engine of the resolved task
        // id.
        boolean isPtm = AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task);
        Object result;
        if(isPtm){
            result = projectUpdateService.updateAllTaskNameAndTime(updateReqDTO);
        }else {
            result = bpmProjectUpdateService.updateAllTaskNameAndTime(updateReqDTO);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 任务批量更改
     * @param updateReqDTO
     * @return
     */
    @PostMapping("/batchUpdateAllTaskNameAndTime")
    ResponseEntity<?> batchUpdateAllTaskNameAndTime(@RequestBody Map updateReqDTO){
        // The batch body is a raw Map; one task id resolved from it decides the engine for the
        // whole batch.
        Long taskId = projectUpdateService.getTaskId(updateReqDTO);
        boolean isPtm = AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task);
        int result;
        if(isPtm){
            // Both services return an int, which is sent back as the response data.
            result = projectUpdateService.batchUpdateAllTaskNameAndTime(updateReqDTO);
        }else {
            result = bpmProjectUpdateService.batchUpdateAllTaskNameAndTime(updateReqDTO);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @PostMapping("/groupSetting")
    ResponseEntity<?> getProjectGroupSetting(@RequestBody Map<String,Object> map){
        // Returns group settings keyed by string, as built by the service from the request map.
        Map<String, TmTaskGroupSettingDTO> result = projectHandleService.getProjectGroupSetting(map);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping("/depart/list")
    ResponseEntity<?> getProjectListInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // Only the non-BPM service is queried here, unlike the selected-employee endpoint below,
        // which joins both engines.
        List<ProjectCardDTO> projectList = projectHandleService.getProjectListInDepart(user);
        return ResponseEntityWrapper.wrapperOk(projectList);
    }

    @PostMapping("/depart/selectEmpProject")
    ResponseEntity<?> getSelectEmpProjectInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody List<PersonnelStructureDTO> personnelStructures){
        // Same join-and-enrich pattern as getProjectList but without proxy users: BPM cards first,
        // then non-BPM cards, both for the given personnel structures.
        List<ProjectCardDTO> result = new ArrayList<>();
        result.addAll(bpmProjectHandleService.getSelectEmpProjectInDepart(personnelStructures, user));
        result.addAll(projectHandleService.getSelectEmpProjectInDepart(personnelStructures, user));

        // Enrichment failures are printed and swallowed, so the joined list is returned even if
        // data fields or business messages could not be added.
        try{

            if (configService.operationConfig("true", 0,"taskOnOff") || configService.operationConfig("true" , 0,"taskOnOffV2"))  {
                // Called with the same "project-card" key as getProjectList, so department cards
                // get the same data fields.
                projectHandleService.addDataFieldsV2(result, user,"project-card");

            }
            backlogBatchQueryBusinessDataService.setBusinessMessageForProject(result, user, PageCode.PROJECT_CARD.getValue());
        }catch (Exception e){
            e.printStackTrace();
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 项目卡片信息
     * @param user
     * @param projectId
     * @return
     */
    @GetMapping("/self/abstract/{projectId}")
    ResponseEntity<?> getProjectCardInfoAbstractStr(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                    @PathVariable("projectId") long projectId, @RequestParam("needHistoryInfo") boolean needHistoryInfo) {
        Map map;
        // Same engine split as getProjectCardInfo; needHistoryInfo is a required parameter and is
        // passed through unchanged to either service.
        boolean isPtm = AnalysisEngineTypeUtils.isPtm(projectId, FlowEngineTableEnum.task);
        if(isPtm){
            map = commonProjectHandleService.getProjectCardSelfAbstract(user, projectId, needHistoryInfo);
        }else {
            map = bpmCommonProjectHandleService.getProjectCardSelfAbstract(user, projectId, needHistoryInfo);
        }

        return ResponseEntityWrapper.wrapperOk(map);
    }

    /**
     * 获取子项目
     * @param user
     * @param subProjectRequest
     * @return
     */
    @PostMapping("/subproject")
    ResponseEntity<?> getSubProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    @RequestBody SubProjectRequestDTO subProjectRequest) {

        // The request body is passed through as is; the response is a list of maps built by the
        // query service.
        List<HashMap<String, Object>> taskList = subProjectQueryService.getSubProject(user, subProjectRequest);
        return ResponseEntityWrapper.wrapperOk(taskList);
    }

    /**
     * 获取子项目（单个activity）
     * @param user
     * @param projectId
     * @param tmProjectCode
     * @param tmActivityCode
     * @return
     */
    @GetMapping("/subproject")
    ResponseEntity<?> getSubProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    @RequestParam("projectId") Long projectId,
                                    @RequestParam("tmProjectCode") String tmProjectCode,
                                    @RequestParam("tmActivityCode") String tmActivityCode) {

        // Builds the same request as the POST variant from query parameters, so both endpoints
        // share one service path.
        SubProjectRequestDTO subProjectRequest = SubProjectRequestDTO.builder()
                .projectId(projectId)
                .tmProjectCode(tmProjectCode)
                .build();
        // The list is created explicitly before adding, so the add does not depend on what the
        // builder leaves in tmActivityCodes; the request thus names exactly one activity code.
        subProjectRequest.setTmActivityCodes(new ArrayList<>());
        subProjectRequest.getTmActivityCodes().add(tmActivityCode);


        List<HashMap<String, Object>> taskList = subProjectQueryService.getSubProject(user, subProjectRequest);
        return ResponseEntityWrapper.wrapperOk(taskList);
    }

    /**
     * 项目下当前节点任务卡片信息
     * @param user
     * @param projectId
     * @param tmActivityId
     * @return
     */
    @GetMapping("/backlog/abstract/{projectId}/{tmActivityId}")
    ResponseEntity<?> getTaskCardInProjectAbstractStr(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                   @RequestParam(value = "tmTaskId", required = false) String tmTaskId, @PathVariable("projectId") long projectId,
                                                   @PathVariable("tmActivityId") String tmActivityId, @RequestParam(value = "backlogId", required = false) Long backlogId) {
        Map map;
        // tmTaskId and backlogId are optional and may be null; only the PTM path uses them, and
        // the BPM path gets just projectId and tmActivityId.
        boolean isPtm = AnalysisEngineTypeUtils.isPtm(projectId, FlowEngineTableEnum.task);
        if(isPtm){
            // Both paths pass false as the last argument, so this endpoint always asks for the
            // same variant of the abstract.
            map = projectHandleService.getProjectCardAbstract(user, tmTaskId, projectId, tmActivityId, backlogId, false);
        }else {
            map = bpmProjectHandleService.getProjectCardAbstract(user, projectId, tmActivityId, false);
        }
        return ResponseEntityWrapper.wrapperOk(map);
    }

      /**
     *获取人员结构数据
     * @return
     */
    @GetMapping("departmentProject/personnelStructure")
    ResponseEntity<List<PersonnelStructureDTO>> getTeamMembers(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // The personnel structure is looked up for the current user only.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getPersonnelStructure(user));
    }

    /**
     * 获取已选人员的结构数据
     * @param personnelStructureId
     * @param user
     * @return
     */
    @GetMapping("/departmentProject/getSelectedEmpStatus/{personnelStructureId}")
    ResponseEntity<?> getSelectedEmpStatus(@PathVariable("personnelStructureId") String personnelStructureId, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){

        SelectedPersonnelStructureDTO selectedPS= projectHandleService.getSelectedPersonnelStructure(user,personnelStructureId);
        // Data is returned only when a stored record exists and its data is non-empty.
        if(null != selectedPS && !selectedPS.getData().isEmpty() ){
            return ResponseEntityWrapper.wrapperOk(selectedPS.getData());
        }
        // Otherwise an empty JSONObject is returned, so the client receives {} rather than null.
        return ResponseEntityWrapper.wrapperOk(new JSONObject());
    }

    /**
     * 保存已选人员的结构数据
     * @param fieldJson
     * @param user
     * @return
     */
    @PostMapping(value = "/departmentProject/saveSelectedEmpStatus" , produces = "application/json;charset=UTF-8")
    ResponseEntity<?> saveSelectedEmpStatus(@RequestBody JSONObject fieldJson, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){

         // The JSON body is saved as is for the user, and the response carries no data.
         projectHandleService.saveSelectedPersonnelStructure(user,fieldJson);
          return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 获取项目内所有任务
     */
    @Deprecated
    @GetMapping("/tasks/{projectCardId}")
    ResponseEntity<?> getTaskListInProjectCard(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                               @PathVariable("projectCardId") long projectCardId) {
        // Goes straight to the PTM transform service, with no engine check on projectCardId.
        Object data = ptmProjectTransformService.getTaskListInProjectCard(user, projectCardId);
        return ResponseEntityWrapper.wrapperOk(data);
    }

    @PostMapping("/external/delete/processSerialNumber")
    ResponseEntity<?> delete(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @Valid @RequestBody ProjectDeleteDTO projectDeleteDTO){
        // @Valid makes Spring check the body's constraints before this call, so an invalid body
        // never reaches the service.
        projectHandleService.delete(user, projectDeleteDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @GetMapping("/return/milestone/{tmProjectId}/{tmActivityId}")
    ResponseEntity<?> getProjectReturnMilestone(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    @PathVariable("tmProjectId") String tmProjectId, @PathVariable("tmActivityId") String tmActivityId) {
        // The user is not passed on; the milestone is found from the two string ids alone.
        ProjectPhasesDTO returnMilestone = projectHandleService.getProjectReturnMilestone(tmProjectId,tmActivityId);
        return ResponseEntityWrapper.wrapperOk(returnMilestone);
    }
    @PostMapping("/customColumn")
    ResponseEntity<?> customColumn(@RequestBody @Valid ProjectCustomColumnRequest request){
        // @Valid checks the request before the service builds the task card field list.
        List<TaskCardFieldVO> taskCardFieldVOS = projectHandleService.customColumn(request);
        return ResponseEntityWrapper.wrapperOk(taskCardFieldVOS);
    }
}
