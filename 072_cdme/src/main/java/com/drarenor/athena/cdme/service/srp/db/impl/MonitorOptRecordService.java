/*
 * Spring service bean for operation records that declares no methods of its own. It only hands its
 * mapper to the shared repository base class, so every operation it offers comes from there.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.drarenor.athena.cdme.repository.dao.CdmeMonitorOptRecordMapper;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorOptRecordService;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorOptRecordService")
public class MonitorOptRecordService extends AbstractRepositorService<CdmeMonitorOptRecordMapper, MonitorOptRecordModel> implements IMonitorOptRecordService {

    public MonitorOptRecordService(CdmeMonitorOptRecordMapper mapper) {
        super(mapper);
    }


}
