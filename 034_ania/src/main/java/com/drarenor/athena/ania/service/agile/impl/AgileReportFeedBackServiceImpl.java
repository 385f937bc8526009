/*
 * Turns the current user's feedback requests into agile data log events and posts them on an
 * asynchronous Guava event bus, so each write returns before anything is stored. The three write
 * methods differ only in which DTO fields they copy and in the type they set: 2 for saving, 4 for
 * deleting, 3 for answering back. Reads skip the bus and query the result-log collection directly,
 * limited to the caller's user and tenant.
 */
package com.drarenor.athena.ania.service.agile.impl;

import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackDto;
import com.drarenor.athena.ania.dto.agile.AgileDataFeedBackQueryDto;
import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;
import com.drarenor.athena.ania.mongo.repository.AgileDataResultLogMgDao;
import com.drarenor.athena.ania.service.agile.AgileReportFeedBackService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.google.common.eventbus.AsyncEventBus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class AgileReportFeedBackServiceImpl implements AgileReportFeedBackService {

    /**
     * Posting to this bus hands the event to subscribers on the bus's executor, so an exception
     * thrown by a subscriber never reaches these methods.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private AgileDataResultLogMgDao agileDataResultLogMgDao;

    @Override
    public Boolean saveFeedback(AgileDataFeedBackDto agileDataFeedBackDto) {
        // The user comes from the auth context and travels inside the event; the Mongo log service
        // keys its lookup on this user's id and tenant id.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();

        AgileDataLogEvent agileDataLogEvent = AgileDataLogEvent.builder()
                .feedbackType(agileDataFeedBackDto.getFeedbackType())
                .authoredUser(authoredUser)
                .extendInfo(agileDataFeedBackDto.getExtendInfo())
                .msgidServer(agileDataFeedBackDto.getMsgidServer())
                .terminal("client-agent")
                .snapshotId(agileDataFeedBackDto.getSnapshotId())
                .answer(agileDataFeedBackDto.getAnswer())
                .type(2)
                .assistantCode(agileDataFeedBackDto.getAssistantCode())
                .build();
        asyncEventBus.post(agileDataLogEvent);
        // True only means the event was posted, not that it was stored.
        return true;
    }

    @Override
    public Boolean deleteFeedback(AgileDataFeedBackDto agileDataFeedBackDto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        AgileDataLogEvent agileDataLogEvent = AgileDataLogEvent.builder()
                .feedbackType(4)
                .authoredUser(authoredUser)
                .msgidServer(agileDataFeedBackDto.getMsgidServer())
                .type(4)
                .build();
        asyncEventBus.post(agileDataLogEvent);
        return true;
    }

    @Override
    public Boolean answerBack(AgileDataFeedBackDto agileDataFeedBackDto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        AgileDataLogEvent agileDataLogEvent = AgileDataLogEvent.builder()
                .answerOpinion(agileDataFeedBackDto.getAnswerOpinion())
                .backContent(agileDataFeedBackDto.getBackContent())
                .checkOpinions(agileDataFeedBackDto.getCheckOpinions())
                .authoredUser(authoredUser)
                .answer(agileDataFeedBackDto.getAnswer())
                .msgidServer(agileDataFeedBackDto.getMsgidServer())
                .assistantCode(agileDataFeedBackDto.getAssistantCode())
                .type(3)
                .build();
        asyncEventBus.post(agileDataLogEvent);
        return true;
    }

    @Override
    public List<AgileDataResultLog> getFeedback(AgileDataFeedBackQueryDto agileDataFeedBackQueryDto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // Matches any of the given message ids, but only for the caller's user and tenant; an
        // empty id list matches nothing and gives an empty result.
        Query query = Query.query(Criteria.where("msgidServer")
                .in(agileDataFeedBackQueryDto.getMsgidServers())
                .and("userId")
                .is(authoredUser.getUserId())
                .and("tenantId")
                .is(authoredUser.getTenantId()));
        return agileDataResultLogMgDao.findList(query);
    }
}
