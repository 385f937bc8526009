/*
 * Consumes BPM queue payloads by parsing each JSON string into an envelope, resolving a user from
 * a token in the payload through TokenVerifyService, storing that user in AppAuthContextHolder and
 * passing the items to the process or activity handler. The user is set before each handler call
 * so downstream code reading the context sees it, and it stays set after return. Each method runs
 * in one transaction rolled back on any exception, so one failing item undoes those handled before
 * it.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.activity.ActivityHandleService;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessHandleServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class BpmListenerServiceImpl implements BpmListenerService {

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private ProcessHandleServiceImpl processHandleService;

    @Autowired
    private ActivityHandleService activityHandleService;

    /**
     * 处理BPM项目信息
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void consumeProcess(String data) {
        MqBpmProcessDTO processDTO = JsonUtils.jsonToObject(data, MqBpmProcessDTO.class);
        // A missing or empty message list is skipped with nothing resolved or handled.
        if (!CollectionUtils.isEmpty(processDTO.getMessage())) {
            for (BpmProcessDTO bpmProcessDTO : processDTO.getMessage()) {
                // Each process carries its own token, so the context user is replaced on every
                // iteration.
                AuthoredUser authoredUser = tokenVerifyService.getUserInfo(bpmProcessDTO.getToken());
                AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
                // The engine arrives once on the envelope and is copied onto each process before
                // the handler sees it.
                bpmProcessDTO.setEngine(processDTO.getEngine());
                processHandleService.processStateChanged(bpmProcessDTO, authoredUser);
            }
        }
    }

    /**
     * 处理BPM任务信息
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void consumeTask(String data) {
        MqBpmActivityStepDTO activityStepDTO = JsonUtils.jsonToObject(data, MqBpmActivityStepDTO.class);
        if (!CollectionUtils.isEmpty(activityStepDTO.getMessage())) {
            // Only the first step's token is resolved, and that one user is set for the whole
            // list.
            AuthoredUser authoredUser = tokenVerifyService.getUserInfo(activityStepDTO.getMessage().get(0).getToken());
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            activityHandleService.changed(activityStepDTO.getMessage());
        }
    }
}
