/*
 * Handles backlog CLOSE events for backlogs that AsaService marks as ASA. It executes a change
 * action through AtdmService, but only when the backlog type is 2 or the task card's answerType is
 * inner. The action is built from the task card, its project card and, when the record exists, the
 * work item's state and sub state. The event's user sits in AppAuthContextHolder only for the
 * duration of one event.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 待办关闭ASA处理
 */
@Component
public class PtmBacklogClosedAsaSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmBacklogClosedAsaSubscriber.class);

    @Autowired
    private AsaService asaService;

    @Autowired
    PtmService ptmService;

    @Autowired
    private AtdmService atdmService;

    /**
     * Key read from the task card data. Its value decides whether a backlog that is not type 2
     * gets the change action.
     */
    private static final String ANSWER_TYPE = "answerType";
    private static final String ANSWER_TYPE_OUTER = "outer";
    private static final String ANSWER_TYPE_INNER = "inner";

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event){
        // The auth context is cleared on both sides of processing. Errors are logged at error
        // level and swallowed.
        try {
            AppAuthContextHolder.clearContext();
            this.processEvent(event);
        } catch (Exception ex) {
            log.error("任务卡关闭ASA处理 error:{}, stack:{}，event:{}",ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmBacklogEvent event){
        // The event is logged before any check, so ignored events also appear in the log.
        log.info("任务卡关闭ASA处理event：{}", JsonUtils.objectToString(event));
        if(null == event || event.getAuthoredUser() == null || !PtmMqOperation.CLOSE.equals(event.getOperation())) {
            return ;
        }
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        if(null == backlog) {
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        if(!asaService.isAsa(backlog)) {
            log.info("无需ASA处理");
            return;
        }
        PtmTaskCardDataDTO ptmTaskCardDataDTO = asaService.getTaskCardData(backlog);
        // Defaults to outer when the key is absent or its value is null. Any other value is taken
        // through toString.
        String answerType = "outer";
        if(ptmTaskCardDataDTO.getData().containsKey(ANSWER_TYPE) && null != ptmTaskCardDataDTO.getData().get(ANSWER_TYPE)) {
            answerType = ptmTaskCardDataDTO.getData().get(ANSWER_TYPE).toString();
        }

        // Proceeds when the type is 2 or the answer is inner. For example, a type 0 backlog
        // without answerType stays outer and returns here. A type 2 backlog runs the action
        // whatever its answerType.
        if(backlog.getType() != 2 && !ANSWER_TYPE_INNER.equals(answerType)) {
            return;
        }

        SubmitActionDTO submitActionDTO = this.initCloseAction(backlog, authoredUser);
        atdmService.executeTask(submitActionDTO);
    }

    private SubmitActionDTO initCloseAction(PtmBacklogMessageDTO.Backlog backlog, AuthoredUser authoredUser){
        // Fetches the task card data again rather than reusing the copy read in processEvent. It
        // then loads the project card named by the card's projectCardId to build the change submit
        // action.
        PtmTaskCardDataDTO ptmTaskCardDataDTO = asaService.getTaskCardData(backlog);
        PtmProjectCardDetailDTO projectCardDetail = asaService.getProjectCardData(ptmTaskCardDataDTO.getProjectCardId());
        SubmitActionDTO actionDTO = new SubmitActionDTO();
        actionDTO.setAction(asaService.getSubmitAction(authoredUser,"change",backlog,ptmTaskCardDataDTO,projectCardDetail));

        PtmWorkItemRecordBO ptmWorkItemRecordBO = ptmService.getWorkItemRecord(backlog.getWorkItemId());
        // Data is attached only when the work item record exists. business_id is the backlog id,
        // and state and sub_state come from the record; otherwise no data is set here.
        if(null != ptmWorkItemRecordBO){
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("business_id",backlog.getBacklogId());
            dataMap.put("state",ptmWorkItemRecordBO.getState());
            dataMap.put("sub_state",ptmWorkItemRecordBO.getSubState());
            actionDTO.setData(dataMap);
        }
        return actionDTO;
    }
}
