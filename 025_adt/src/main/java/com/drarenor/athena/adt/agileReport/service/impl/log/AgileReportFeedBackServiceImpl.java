/*
 * Records feedback actions as typed log entries through the log Mongo service: type 2 for
 * feedback, 3 for a reply to an answer and 4 for removing feedback. logEvent builds each entry
 * from the user and from the DTO's serial number, snapshot and question. getFeedback reads entries
 * back from the full log collection by serial number, limited to the caller's user and tenant.
 */
package com.drarenor.athena.adt.agileReport.service.impl.log;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataFeedBackDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.service.AgileReportFeedBackService;
import com.drarenor.athena.adt.agileReport.service.AgileReportLogMongoService;
import com.drarenor.athena.adt.domain.dto.AgileDataFeedBack;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 点赞吐槽记在问答日志(agile_data_full_log)上: 反馈为日志类型 2, 回复为 3, 取消为 4
 */
@Service
public class AgileReportFeedBackServiceImpl implements AgileReportFeedBackService {

    /**
     * Collection that getFeedback reads through the qualified log template.
     */
    private static final String MONGODB_COLLECTION_NAME = "agile_data_full_log";

    @Autowired
    private AgileReportLogMongoService agileReportLogMongoService;

    /**
     * The qualifier selects the bean named mongoAgileDataLogTemplate rather than the default
     * MongoTemplate.
     */
    @Autowired
    @Qualifier("mongoAgileDataLogTemplate")
    private MongoTemplate mongoAgileDataLogTemplate;

    @Override
    public Boolean saveFeedback(AuthoredUser user, AgileDataFeedBackDTO paramsDTO, String locale) {
        AgileDataLogEvent event = logEvent(user, paramsDTO, 2);
        event.setFeedbackType(paramsDTO.getFeedbackType());
        event.setExtendInfo(paramsDTO.getExtendInfo());
        event.setTerminal(locale);
        // Feedback entries are saved with a null schema map, and the locale is stored as the
        // terminal.
        return agileReportLogMongoService.saveLog(event, null);
    }

    @Override
    public void deleteFeedback(AuthoredUser user, AgileDataFeedBackDTO paramsDTO) {
        // Removal saves a new type 4 entry carrying only the common fields; it does not delete the
        // earlier type 2 entry.
        agileReportLogMongoService.saveLog(logEvent(user, paramsDTO, 4), null);
    }

    @Override
    public void answerBack(AuthoredUser user, AgileDataFeedBackDTO reqDTO) {
        AgileDataLogEvent event = logEvent(user, reqDTO, 3);
        event.setAnswerOpinion(reqDTO.getAnswerOpinion());
        event.setBackContent(reqDTO.getBackContent());
        event.setCheckOpinions(reqDTO.getCheckOpinions());
        event.setExtendInfo(reqDTO.getExtendInfo());
        agileReportLogMongoService.saveLog(event, null);
    }

    @Override
    public List<AgileDataFeedBack> getFeedback(AuthoredUser user, List<Long> feedBackIds) {
        // The query does not filter on type, so one serial number can return several entries, for
        // example both a type 2 and a type 4 record.
        Query query = Query.query(Criteria.where("generateSerialNo").in(feedBackIds)
                .and("userId").is(user.getUserId())
                .and("tenantId").is(user.getTenantId()));
        return mongoAgileDataLogTemplate.find(query, AgileDataFeedBack.class, MONGODB_COLLECTION_NAME);
    }

    /**
     * The caller passes the type; serial number, snapshot id and question are copied directly from
     * the DTO.
     */
    private AgileDataLogEvent logEvent(AuthoredUser user, AgileDataFeedBackDTO dto, int type) {
        AgileDataLogEvent event = new AgileDataLogEvent();
        event.setAuthoredUser(user);
        event.setGenerateSerialNo(dto.getGenerateSerialNo());
        event.setSnapshotId(dto.getSnapshotId());
        event.setQuestion(dto.getQuestion());
        event.setType(type);
        return event;
    }
}
