/*
 * Reads and deletes monitor trigger rows by trigger id through the mapper held by the base
 * service, matching the model's id column with lambda query wrappers.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorTriggerMapper;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerService;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorTriggerService")
public class MonitorTriggerService extends AbstractRepositorService<CdmeMonitorTriggerMapper, MonitorTriggerModel> implements IMonitorTriggerService {

    public MonitorTriggerService(CdmeMonitorTriggerMapper mapper) {
        super(mapper);
    }

    @Override
    public MonitorTriggerModel getByTriggerId(String triggerId) {
        // The trigger id is matched against the model's id; selectOne answers null when no row
        // matches.
        return mapper.selectOne(Wrappers.<MonitorTriggerModel>lambdaQuery().eq(MonitorTriggerModel::getId, triggerId));
    }

    @Override
    public boolean deleteByTriggerId(String triggerId) {
        // delete returns the number of rows removed, so this is true when at least one matched and
        // false when none did.
        return mapper.delete(Wrappers.<MonitorTriggerModel>lambdaQuery().eq(MonitorTriggerModel::getId, triggerId)) > 0;
    }
}
