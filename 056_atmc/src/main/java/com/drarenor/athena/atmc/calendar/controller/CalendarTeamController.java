/*
 * Maps the calendar team HTTP API under /api/atmc/v1/calendar/team onto CalendarTeamService.
 * Nearly every handler takes the caller from the "digi-middleware-auth-user-data" request
 * attribute. It passes that user, along with path variables, query parameters or a request body,
 * straight to one service call and wraps the result in an OK response. The consistency check is
 * the one handler with its own logic: it decides item membership locally when ids are missing and
 * then builds the team's member id list from a second service call.
 */
package com.drarenor.athena.atmc.calendar.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarPersonalTeamWorkitemReqDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamQryReqDTO;
import com.drarenor.athena.atmc.calendar.model.CheckCalendarConsistencyReq;
import com.drarenor.athena.atmc.calendar.model.CheckCalendarConsistencyResp;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.calendar.model.PageBaseResult;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;

import java.util.List;
import java.util.stream.Collectors;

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

@RestController
@RequestMapping("/api/atmc/v1/calendar/team")
public class CalendarTeamController {

    /**
     * Set once through constructor injection and shared by every handler.
     */
    private CalendarTeamService calendarTeamService;

    @Autowired
    public CalendarTeamController(CalendarTeamService calendarTeamService) {
        this.calendarTeamService = calendarTeamService;
    }

    @PostMapping("/saveTeamMember")
    ResponseEntity<?> saveTeamMember(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                     @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        CalendarTeamDTO ret = calendarTeamService.saveTeamMember(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    @PostMapping("/checkTeamExistByName")
    ResponseEntity<?> checkTeamExistByName(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                     @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        Boolean ret = calendarTeamService.checkTeamExistByName(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(ret);
    }


    @GetMapping("/queryAllTeamMember")
    ResponseEntity<?> queryAllTeamMember(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        List<CalendarTeamDTO> ret = calendarTeamService.queryAllTeamMember(authoredUser);
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    @PostMapping("/queryAllTeam")
    ResponseEntity<?> queryAllTeam(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                   @RequestBody CalendarTeamQryReqDTO calendarTeamQryReqDTO) {
        // Only three fields of the request body are read here; onlyOwnerTeam and
        // excludePrivateTeam pass through unchanged as filters for the service.
        List<CalendarTeamDTO> ret = calendarTeamService.queryAllTeam(authoredUser, calendarTeamQryReqDTO.getUserId()
                ,calendarTeamQryReqDTO.getOnlyOwnerTeam(), calendarTeamQryReqDTO.getExcludePrivateTeam());
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    /**
     * Two paths share this handler; startDate and endDate are bound to startTime and endTime,
     * clientId defaults to an empty string, and the other optional parameters are null when
     * absent.
     */
    @GetMapping({"/member/workitem/list", "/open/member/workitem/list"})
    ResponseEntity<?> getTeamMemberWorkItemList(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                @RequestParam("teamId") Long teamId,
                                                @RequestParam(value = "memberUserId", required = false) String memberUserId,
                                                @RequestParam(value = "startDate", required = false) String startTime,
                                                @RequestParam(value = "endDate", required = false) String endTime,
                                                @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId,
                                                @RequestParam(value = "completed", required = false) Boolean completed) {

        // The service takes clientId before the two dates, an order that differs from the request
        // parameters, so keep this order if either signature changes.
        List<TaskCardDTO> ret = calendarTeamService.getTeamMemberWorkItemList(authoredUser, teamId,
                memberUserId, clientId, startTime, endTime, completed);
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    @PostMapping("/saveAndCheckTeam")
    ResponseEntity<?> saveAndCheckTeam(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                     @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // Saves the team and runs the service's checks in one call, and the saved team is returned
        // to the caller.
        CalendarTeamDTO ret = calendarTeamService.saveAndCheckTeam(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    @PostMapping("/transfer/{teamId}")
    public ResponseEntity<?> transferTeam(@PathVariable("teamId") Long teamId, @RequestBody(required = false) AdminSuccessorDTO adminSuccessorDTO,
                                          @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        CalendarTeamDTO teamDTO = calendarTeamService.transferTeam(authoredUser,teamId,adminSuccessorDTO);
        return ResponseEntityWrapper.wrapperOk(teamDTO);
    }

    @PostMapping("/quit/{teamId}")
    public ResponseEntity<?> quitTeam(@PathVariable("teamId") Long teamId, @RequestBody(required = false) AdminSuccessorDTO adminSuccessorDTO,
                                      @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        calendarTeamService.quitTeam(authoredUser,teamId,adminSuccessorDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/disband/{teamId}")
    public ResponseEntity<?> disbandTeam(@PathVariable("teamId") Long teamId,
                                         @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        calendarTeamService.disbandTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/set/{teamId}/default")
    public ResponseEntity<?> setDefaultTeam(@PathVariable("teamId") Long teamId,
                                         @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        // setDefaultTeam and resetDefaultTeam both return no data, so the client learns only that
        // the call did not throw.
        calendarTeamService.setDefaultTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/reset/{teamId}/default")
    public ResponseEntity<?> resetDefaultTeam(@PathVariable("teamId") Long teamId,
                                         @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        calendarTeamService.resetDefaultTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/checkRepeatTask")
    public ResponseEntity<?> checkRepeatTask(@Validated @RequestBody CheckRepeatTaskDTO checkRepeatTaskDTO,
                                             @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        CheckRepeatTaskDTO checkResult = calendarTeamService.checkRepeatTask(authoredUser,checkRepeatTaskDTO);
        return ResponseEntityWrapper.wrapperOk(checkResult);

    }

    @PostMapping("/checkInTeam")
    public ResponseEntity<?> checkInTeam(@Validated @RequestBody  CalendarTeamMemberDTO calendarTeamMemberDTO,
                                         @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser){
        calendarTeamService.checkInTeam(authoredUser,calendarTeamMemberDTO);
        return ResponseEntityWrapper.wrapperOk();
    }


    @GetMapping({"/queryUserTeam", "/open/queryUserTeam"})
    ResponseEntity<?> queryUserTeam(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // Served on both the normal and the "/open" path with the same behaviour.
        List<CalendarTeamDTO> ret = calendarTeamService.queryUserTeam(authoredUser);
        return ResponseEntityWrapper.wrapperOk(ret);
    }

    @PostMapping("/queryTeamMember")
    ResponseEntity<?> queryMemberByTeamId(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                          @RequestBody CalendarTeamMemberDTO memberDTO) {
        // Only teamId is read from the member body; its other fields are ignored.
        List<CalendarTeamMemberDTO> ret = calendarTeamService.queryMemberByTeamId(authoredUser, memberDTO.getTeamId());
        return ResponseEntityWrapper.wrapperOk(ret);
    }


    /**
     * 校验团队人员一致性
     * @param authoredUser
     * @return
     */
    @PostMapping("/checkManualTaskConsistency")
    ResponseEntity<?> checkManualTaskConsistency(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                          @RequestBody CheckCalendarConsistencyReq checkReq) {
        // The response is built field by field: item membership first, then the team's member user
        // ids.
        CheckCalendarConsistencyResp resp = new CheckCalendarConsistencyResp();
        // If either id is missing, the item is treated as belonging to the team and the service
        // check is skipped, for example workItemId 5 with teamId null gives itemBelongsToTeam
        // true.
        if (checkReq.getWorkItemId() == null || checkReq.getTeamId() == null) {
            resp.setItemBelongsToTeam(true);
        } else {
            // With both ids present, the service decides whether the work item is assigned to the
            // team, and its Boolean is copied as is.
            Boolean isAssigned = calendarTeamService.checkWorkItemInTeam(checkReq.getWorkItemId(), checkReq.getTeamId());
            resp.setItemBelongsToTeam(isAssigned);
        }
        // Members are still queried when teamId is null; each member is reduced to its userId,
        // keeping the service's order and any duplicates.
        List<String> userIdList = calendarTeamService.queryMemberByTeamId(authoredUser, checkReq.getTeamId()).stream().map(e -> e.getUserId())
                .collect(Collectors.toList());
        resp.setTeamMemberUserIds(userIdList);
        return ResponseEntityWrapper.wrapperOk(resp);
    }


    /**
     * 可以返回个人任务列表和团队任务列表
     * @param authoredUser
     * @param calendarPersonalTeamWorkitemReqDTO
     * @return
     */
    @PostMapping("/personal/calendar/workitem/list")
    public ResponseEntity<?> personalCalendarWorkItemList(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody CalendarPersonalTeamWorkitemReqDTO calendarPersonalTeamWorkitemReqDTO) {
        // The request DTO goes to the service whole, and the paged result of task cards comes back
        // as one PageBaseResult.
        PageBaseResult<TaskCardDTO> ret = calendarTeamService.personalCalendarWorkItemList(authoredUser,calendarPersonalTeamWorkitemReqDTO);
        return ResponseEntityWrapper.wrapperOk(ret);
    }
}
