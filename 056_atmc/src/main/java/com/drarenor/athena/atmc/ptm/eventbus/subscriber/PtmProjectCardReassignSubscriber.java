/*
 * On an ADD operation that carries a card and a non-empty project list, this writes the card's new
 * person in charge to the database. subscriber clears the auth context around processEvent and
 * logs any failure. processEvent builds a PtmProjectCard that holds only the id, the person in
 * charge fields and a fresh modify date, and updates the row with that id through
 * PtmProjectCardMapper.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.event.PtmProjectCardEvent;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmProjectCardReassignSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmProjectCardReassignSubscriber.class);
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;


    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmProjectCardEvent event) {
        try {
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            log.warn("PTM项目卡转派 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmProjectCardEvent event) {

        //项目卡转派时，更新项目卡的当责者
        if (event == null || event.getAuthoredUser() == null || event.getProjectCard() == null
                ||CollectionUtils.isEmpty(event.getProject()) || !PtmMqOperation.ADD.equals(event.getOperation()) ) {
            // Events with no user, card or project, or with an operation other than ADD, are
            // ignored.
            return;
        }
        PtmProjectCardDTO projectCardDTO = event.getProjectCard();
        LogDto logDto = new LogDto("PTM项目卡转派，更新项目卡当责者,项目卡id:" + projectCardDTO.getId(), (event.getAuthoredUser().getTenantId() + ";" + projectCardDTO.getId()));
        log.info(logDto.toString());

        PtmProjectCard ptmProjectCard = PtmProjectCard.builder().id(projectCardDTO.getId())
                .personInCharge(projectCardDTO.getPersonInCharge())
                .personInChargeName(projectCardDTO.getPersonInChargeName()).build();
        ptmProjectCard.setModifyDate(LocalDateTime.now());
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_更新项目卡当责者_入参:ptmProjectCard={}", JSON.toJSONString(ptmProjectCard));
        // The returned count is only logged; a result of zero does not stop or fail the handler.
        int count = this.ptmProjectCardMapper.updateById(ptmProjectCard);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_更新项目卡当责者:{}条", count);
    }

}
