/*
 * Handles the pinning of a task or project card onto another user's Athena. It first pushes the
 * event's message to that user through the AIM service. It then sends an ADD change for the card
 * so the card appears in that user's project or task list. The card change is delegated to the
 * project or task changed subscriber, chosen by the pinning type.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.pinning.model.PinningTypeEnum;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskProjectPinningEvent;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmTaskProjectPinningSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmTaskProjectPinningSubscriber.class);
    @Autowired
    private PtmTaskChangedSubscriber ptmTaskChangedSubscriber;
    @Autowired
    private PtmProjectChangedSubscriber ptmProjectChangedSubscriber;

    @Autowired
    private AimService aimService;

    /**
     * Without AllowConcurrentEvents, Guava's event bus runs this method on one thread at a time.
     * Both sends share one try, so if the AIM push throws, the card change is not sent and the
     * error is only logged.
     */
    @Subscribe
    public void handleEvent(PtmTaskProjectPinningEvent event) {
        try {
            AuthoredUser authoredUser = event.getAuthoredUser();
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

            log.info("任务/项目卡分享至他人Athena后，发送MQTT强提醒通知~");
            // 消息推送到AIM
            aimService.sendMessageToClient(
                    authoredUser.getToken(),
                    authoredUser.getTenantId(),
                    Lists.newArrayList(event.getPinningUserId()),
                    event.getMessage()
            );

            log.info("任务/项目卡分享至他人Athena后，发送MQTT通知，在“我的项目”、“我的任务”弹出卡片~");
            // Any pinning type other than PROJECT, null included, is handled as a task card.
            if (PinningTypeEnum.PROJECT.equals(event.getPinningType())) {
                ptmProjectChangedSubscriber.sendProjectChangeMessageToClient(PtmMqOperation.ADD, event.getProject(), event.getPinningUserId(), event.getAuthoredUser(), PtmMqType.projectCard);
            }else{
                ptmTaskChangedSubscriber.sendTaskChangeMessageToClient(PtmMqOperation.ADD, event.getTask(), event.getPinningUserId(), event.getAuthoredUser());
            }
        } catch (Exception e) {
            log.error("发送MQTT消息通知新增任务卡、项目卡报错， error: {}", e);
        }
    }

}
