/*
 * Reads and writes trigger increment rows keyed by trigger id, company and site. saveOrEdit looks
 * up the row for a model's trigger and EOC, using the strict matching of
 * getByTriggerIdAndCompanyIdAndSiteId. It then either inserts a new row or updates the found one
 * by id.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorTriggerInsMapper;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerInsService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorTriggerInsService")
public class MonitorTriggerInsService extends AbstractRepositorService<CdmeMonitorTriggerInsMapper, MonitorTriggerInsModel> implements IMonitorTriggerInsService {

    public MonitorTriggerInsService(CdmeMonitorTriggerInsMapper mapper) {
        super(mapper);
    }

    @Override
    public List<MonitorTriggerInsModel> listByTriggerId(String triggerId) {
        return mapper.selectList(byTrigger(triggerId));
    }

    @Override
    public boolean editByTriggerId(String triggerId, MonitorTriggerInsModel monitorTriggerInsModel) {
        // Every row of the trigger, across all EOCs, gets the model's values.
        return mapper.update(monitorTriggerInsModel, byTrigger(triggerId)) > 0;
    }

    @Override
    public boolean deleteByTriggerId(String triggerId) {
        // Removes the rows for every EOC of the trigger, and returns false when none existed.
        return mapper.delete(byTrigger(triggerId)) > 0;
    }

    /**
     * 公司或工厂为空时匹配为空的增量
     */
    @Override
    public MonitorTriggerInsModel getByTriggerIdAndCompanyIdAndSiteId(String triggerId, String companyId, String siteId) {
        LambdaQueryWrapper<MonitorTriggerInsModel> wrapper = byTrigger(triggerId);
        if (StringUtil.isBlank(companyId)) {
            wrapper.isNull(MonitorTriggerInsModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorTriggerInsModel::getEocCompanyId, companyId);
        }
        if (StringUtil.isBlank(siteId)) {
            wrapper.isNull(MonitorTriggerInsModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorTriggerInsModel::getEocSiteId, siteId);
        }
        // limit 1 returns one row even when duplicates share the key.
        return mapper.selectOne(wrapper.last("limit 1"));
    }

    @Override
    public boolean saveOrEdit(MonitorTriggerInsModel model) {
        MonitorTriggerInsModel old = getByTriggerIdAndCompanyIdAndSiteId(model.getTriggerId(), model.getEocCompanyId(), model.getEocSiteId());
        // Set before the branch, so new rows get an update time too.
        model.setUpdateTime(LocalDateTime.now());
        if (old == null) {
            // No row exists yet for this trigger, company and site, so one is inserted.
            return save(model);
        }
        // The found row's id is copied in, so updateById overwrites that row and no other.
        model.setId(old.getId());
        return edit(model);
    }

    private static LambdaQueryWrapper<MonitorTriggerInsModel> byTrigger(String triggerId) {
        return Wrappers.<MonitorTriggerInsModel>lambdaQuery().eq(MonitorTriggerInsModel::getTriggerId, triggerId);
    }
}
