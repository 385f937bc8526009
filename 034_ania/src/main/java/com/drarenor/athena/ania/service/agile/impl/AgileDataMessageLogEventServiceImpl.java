/*
 * Handles an agile data log event by passing it unchanged to the Mongo log service, which persists
 * it.
 */
package com.drarenor.athena.ania.service.agile.impl;

import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.drarenor.athena.ania.service.agile.AgileDataMessageLogEventService;
import com.drarenor.athena.ania.service.agile.AgileReportLogMongoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgileDataMessageLogEventServiceImpl implements AgileDataMessageLogEventService {


    @Autowired
    private AgileReportLogMongoService agileReportLogMongoService;


    @Override
    public void processLog(AgileDataLogEvent agileDataLogEvent) {
               // Any result or error of the save comes from saveLog; nothing is checked or wrapped
               // here.
               agileReportLogMongoService.saveLog(agileDataLogEvent);
    }
}
