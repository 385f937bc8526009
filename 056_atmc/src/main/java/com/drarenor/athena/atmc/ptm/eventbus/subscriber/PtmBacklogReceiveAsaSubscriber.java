/*
 * Forwards PTM backlog events whose backlog comes from ASA to AsaService, along with the event's
 * operation. Events without a user or backlog, and backlogs that isSourceASA rejects, are dropped
 * after logging; otherwise the event's user is set into the auth context before the handoff.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 待办创建/更新/删除后 接收asa数据
 */
@Component
public class PtmBacklogReceiveAsaSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogReceiveAsaSubscriber.class);

    @Autowired
    private AsaService asaService;


    /**
     * ptm任务消息接收异步处理，
     * @param event mq消息
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event){
       log.info("PtmBacklogReceiveAsaSubscriber.subscriber.event:{}",event);
        if(event == null || event.getAuthoredUser() == null || event.getBacklog() == null){
            return ;
        }
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        // This check runs before the context is set, so events from other sources leave the auth
        // context untouched.
        if(!asaService.isSourceASA(backlog)){
            log.info("来源非asa");
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        //设置上下文
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        this.asaService.ptmMqMessageReceiveAsa(event.getBacklog(),event.getOperation());
    }



}
