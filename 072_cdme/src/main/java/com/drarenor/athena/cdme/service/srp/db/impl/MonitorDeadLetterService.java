/*
 * Spring service bean for dead-letter records that declares no methods of its own. It only hands
 * its mapper to the shared repository base class, so every operation it offers comes from there.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.drarenor.athena.cdme.repository.dao.CdmeMonitorDeadLetterMapper;
import com.drarenor.athena.cdme.repository.model.MonitorDeadLetterModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorDeadLetterService;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorDeadLetterService")
public class MonitorDeadLetterService extends AbstractRepositorService<CdmeMonitorDeadLetterMapper, MonitorDeadLetterModel> implements IMonitorDeadLetterService {

    public MonitorDeadLetterService(CdmeMonitorDeadLetterMapper mapper) {
        super(mapper);
    }

}
