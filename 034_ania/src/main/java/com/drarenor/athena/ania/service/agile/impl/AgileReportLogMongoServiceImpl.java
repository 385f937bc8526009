/*
 * Persists an agile data log event as one result-log document per message id, user and tenant. It
 * looks up an existing document with that key; if none exists it builds a new one from the event
 * and the stored chat message and inserts it, otherwise it applies the event to the found document
 * through the DAO's update.
 */
package com.drarenor.athena.ania.service.agile.impl;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;
import com.drarenor.athena.ania.mongo.repository.AgileDataResultLogMgDao;
import com.drarenor.athena.ania.service.agile.AgileReportLogMongoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class AgileReportLogMongoServiceImpl implements AgileReportLogMongoService {
    
    private static final Logger log = LoggerFactory.getLogger(AgileReportLogMongoServiceImpl.class);
    
    @Autowired
    private AgileDataResultLogMgDao agileDataResultLogMgDao;
    @Autowired
    private MessageMongoMapper messageMongoMapper;


    @Override
    public void saveLog(AgileDataLogEvent agileDataLogEvent) {

        Query query = Query.query(Criteria.where("msgidServer")
                .is(agileDataLogEvent.getMsgidServer())
                .and("userId")
                .is((agileDataLogEvent.getAuthoredUser().getUserId()))
                .and("tenantId")
                .is(agileDataLogEvent.getAuthoredUser().getTenantId()));

        // This lookup sits outside the try block, so a failure here reaches the caller, unlike
        // failures in the insert or update below.
        AgileDataResultLog agileDataResultLog = agileDataResultLogMgDao.findOne(query);
        try {
            if (agileDataResultLog == null) {
                ImMessageLog imMessageLog = messageMongoMapper.queryMessageById(agileDataLogEvent.getMsgidServer());
                agileDataResultLog = AgileDataResultLog.save(agileDataLogEvent,imMessageLog);
                agileDataResultLogMgDao.save(agileDataResultLog);
            }else {
                agileDataResultLogMgDao.update(query,agileDataLogEvent,agileDataResultLog);
            }

        }catch (Exception e){
            // Insert and update failures are only logged, so the event is dropped without the
            // caller knowing.
            log.error("AgileReportLogMongoService.saveLog error ",e);
        }

    }
}
