/*
 * Exposes POST endpoints under /api/atmc/v1/backlog that edit or close backlog items, each
 * delegating to a mapper or service and answering through ResponseEntityWrapper.wrapperOk.
 * Importance changes are routed by engine type to the PTM transform service or the BPM workitem
 * mapper, approval states go straight to the backlog mapper, closing goes through
 * CloseBacklogService and sign notices through BacklogNoticeService. The auth-user attribute is
 * optional, so requests without it still reach the handlers with a null user.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.impl.BacklogHandleService;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.backlog.SignNoticeDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.BacklogActionDTO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/api/atmc/v1/backlog"})
public class EditBacklogController {
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private BacklogHandleService backlogHandleService;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BacklogNoticeService backlogNoticeService;

    /**
     * 变更待办重要度
     * @param id 待办id
     * @param importance 重要度
     */
    @PostMapping("/{id}/importance/{importance}")
    ResponseEntity<?> updateImportance(@PathVariable("id") String id,@PathVariable("importance") int importance){
        // A non-numeric id such as "abc" makes parseLong throw NumberFormatException before any
        // update is attempted.
        Long backlogSid = Long.parseLong(id);
        // The same numeric sid picks the engine: a PTM item gets the importance through
        // updateBacklogFavorite, any other is updated as a BPM workitem row.
        if (AnalysisEngineTypeUtils.isPtm(backlogSid, FlowEngineTableEnum.bpmActivityWorkitem)){
            ptmTransformService.updateBacklogFavorite(backlogSid,importance);

        } else {
            bpmActivityWorkitemMapper.updateImportance(backlogSid, importance,"self");
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    // 关闭待办并设置actionId
    @Transactional
    @PostMapping("/setaction")
    public ResponseEntity<?> setAction(@RequestBody BacklogActionDTO backlogActionDTO,
        @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // Only backlogId and actionId are copied into the close DTO; because the method is
        // @Transactional, a runtime exception from closeAndSetActionId rolls the transaction back,
        // and the returned count is not used.
        CloseBacklogActionDTO action=CloseBacklogActionDTO.builder().id(backlogActionDTO.getBacklogId()).actionId(backlogActionDTO.getActionId()).build();
        closeBacklogService.closeAndSetActionId(action);
        return ResponseEntityWrapper.wrapperOk();
    }

    // 更新待办的approvalState
    @PostMapping("/updateApprovalState")
    public ResponseEntity<?> updateBacklogApprovalState(
        @RequestBody Map<String, Object> data,
        @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
        // A missing backlogId or approvalState key makes toString throw NullPointerException; a
        // JSON number or string both work, so 42 or "42" becomes 42L.
        Long backlogId = Long.valueOf(data.get("backlogId").toString());
        String approvalState = data.get("approvalState").toString();
        // No engine-type check is made here, unlike importance; the backlog mapper is updated
        // directly.
        backlogMapper.updateApprovalState(backlogId, approvalState);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/closeDataUniformityBacklog")
    public ResponseEntity<?> closeDataUniformityBacklog(
        @RequestBody CloseBacklogActionDTO actionDTO,
        @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
        // Unlike setaction, the count returned by the service is sent back in the response body.
        return ResponseEntityWrapper.wrapperOk(closeBacklogService.closeDataUniformityBacklog(actionDTO));
    }

    // 发送签核待办通知
    @PostMapping("/signNotice")
    public ResponseEntity signNotice(@RequestBody SignNoticeDTO signNoticeDTO) {
        backlogNoticeService.signNotice(signNoticeDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

}
