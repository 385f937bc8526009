/*
 * Relays project-card-end events from the event bus to the ASA service. It logs each event, drops
 * it when the event or either of its fields is null, and otherwise passes the project DTO and the
 * user on.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.enentbus.AsaPtmProjectCardEndEvent;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ASA ptm 消息 事件
 */
@Component
public class AsaPtmProjectCardEndSubscriber {
    private static final Logger log = LoggerFactory.getLogger(AsaPtmProjectCardEndSubscriber.class);

    @Autowired
    private AsaService asaService;

    @Subscribe
    public void subscriber(AsaPtmProjectCardEndEvent event) {


        log.info("AsaPtmProjectCardEndSubscriber.subscriber.event:{}", JSON.toJSONString(event));
        // The ASA call needs both fields, so incomplete events end here without a log line.
        if (event == null || event.getAuthoredUser() == null || event.getPtmProjectDTO() == null) {
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        log.info("接收ptm消息_处理消息_项目消息_event发送_AsaPtmProjectCardEndEvent_抄送消息给asa_入参:projectDTO={}", JSON.toJSONString(event.getPtmProjectDTO()));
        asaService.ptmMqProjectMessageReceiveAsa(event.getPtmProjectDTO(), authoredUser);
        log.info("接收ptm消息_处理消息_项目消息_event发送_AsaPtmProjectCardEndEvent_抄送消息给asa_结束");

    }

}
