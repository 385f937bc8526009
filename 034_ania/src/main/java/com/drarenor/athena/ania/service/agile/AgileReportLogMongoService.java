/*
 * Contract for persisting an agile data log event, returning nothing.
 */
package com.drarenor.athena.ania.service.agile;

import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;

public interface AgileReportLogMongoService {

    void saveLog(AgileDataLogEvent agileDataLogEvent);
}
