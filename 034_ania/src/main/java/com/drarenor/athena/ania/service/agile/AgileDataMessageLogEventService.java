/*
 * Contract for handling an agile data log event; callers get no result back.
 */
package com.drarenor.athena.ania.service.agile;

import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;

public interface AgileDataMessageLogEventService {


    void processLog(AgileDataLogEvent agileDataLogEvent);
}
