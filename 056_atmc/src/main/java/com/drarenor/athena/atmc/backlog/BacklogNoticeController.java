/*
 * Exposes REST endpoints that send reminders to the performers of backlog items, with the calling
 * user taken from an optional request attribute that may be null. Backlog ids are classified by
 * AnalysisEngineKeyUtils.splitActivityId as either flow-engine work items or PTM backlogs. Each
 * class of id is then routed to its own lookup or notice service. A third endpoint sends a
 * performer notice without any backlog record, unless the caller is the performer.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeService;
import com.drarenor.athena.atmc.backlog.service.BpmBacklogNoticeService;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/api/atmc/v1/backlog"})
public class BacklogNoticeController {

    private static final Logger log = LoggerFactory.getLogger(BacklogNoticeController.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BacklogRemindService backlogRemindService;

    @Autowired
    private BacklogNoticeService backlogNoticeService;

    @Autowired
    private BpmBacklogNoticeService bpmBacklogNoticeService;

    // Reminds the performers of one backlog item identified by the path id.
    @GetMapping("{id}/notice")
    ResponseEntity<?> remind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,
                                                  @PathVariable Long id) {
        // 流程引擎的待办取自 bpm_activity_workitem
        Backlog backlog = AnalysisEngineKeyUtils.splitActivityId(Collections.singletonList(id), FlowEngineTableEnum.bpmActivityWorkitem).getFlowEngineIds().isEmpty()
                ? backlogMapper.selectById(id) : bpmBacklogNoticeService.getBacklogByWorkItemIdForFlowEngine(new BacklogPerformerBO(), id);
        // The task is looked up only when a backlog was found. A missing backlog still reaches the
        // remind service, with both backlog and task null.
        Task task = backlog == null ? null : taskMapper.selectById(backlog.getTaskId());
        // The first argument is always null here, and only the backlog, task and caller are
        // supplied.
        backlogRemindService.sendPerformerNoticeBacklog(null,backlog, task, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    // 按引擎拆分待办，分别由流程引擎和PTM的服务发送提醒
    @PostMapping(value = "notice")
    ResponseEntity<?> batchRemind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,
                                     @RequestBody List<BacklogPerformerBO> backlogPerformerBO) {
        // Classifies every requested backlog id in one call, so the two filters below share a
        // single split result.
        SplitEngine splitEngine = AnalysisEngineKeyUtils.splitActivityId(backlogPerformerBO.stream().map(BacklogPerformerBO::getBacklogId)
                .collect(Collectors.toList()), FlowEngineTableEnum.bpmActivityWorkitem);
        // Keeps request order and any duplicates. An item whose id lands in neither id list is
        // sent by neither service.
        List<BacklogPerformerBO> flowEngineList =  backlogPerformerBO.stream().filter(backlogitem -> splitEngine.getFlowEngineIds().contains(backlogitem.getBacklogId())).collect(
                Collectors.toList());
        List<BacklogPerformerBO> ptmList =  backlogPerformerBO.stream().filter(backlogitem -> splitEngine.getPtmIds().contains(backlogitem.getBacklogId())).collect(
                Collectors.toList());
        // Both services are called on every request, even when their list is empty.
        bpmBacklogNoticeService.batchRemind(flowEngineList,authoredUser);
        backlogNoticeService.batchRemind(ptmList,authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    // Both paths map to this handler. It overloads batchRemind, but its body is a single
    // BacklogPerformerBO rather than a list.
    @PostMapping(value = {"notice/no/backlog","open/notice/no/backlog"})
    ResponseEntity<?> batchRemind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,
                                  @RequestBody BacklogPerformerBO backlogPerformerBO) {
        // A caller reminding themselves gets a success response with nothing sent. With no
        // authenticated user, the notice is always sent.
        if (authoredUser != null && authoredUser.getUserId().equals(backlogPerformerBO.getPerformerId())){
            return ResponseEntityWrapper.wrapperOk();
        }
        backlogRemindService.sendPerformerNotice(backlogPerformerBO, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }


}
