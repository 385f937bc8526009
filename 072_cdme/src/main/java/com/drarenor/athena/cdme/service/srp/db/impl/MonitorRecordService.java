/*
 * Reads monitor alarm records. Its one query finds the most recently updated record for a rule and
 * tenant, optionally narrowed by EOC company and site.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorRecordMapper;
import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRecordService;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorRecordService")
public class MonitorRecordService extends AbstractRepositorService<CdmeMonitorRecordMapper, MonitorRecordModel> implements IMonitorRecordService {

    public MonitorRecordService(CdmeMonitorRecordMapper mapper) {
        super(mapper);
    }

    /**
     * 通过ruleId、tenantId查询上次闹铃信息
     *
     * @param ruleId
     * @param tenantId
     * @param eocCompanyId
     * @param eocSiteId
     * @return
     */
    @Override
    public MonitorRecordModel getLastByRule(String ruleId, String tenantId, String eocCompanyId, String eocSiteId) {
        // Rule and tenant must match exactly, while company and site are filtered only when
        // non-blank. For example, eocSiteId "" adds no site clause, so records of any site count.
        // Rows are sorted by updateTime descending and "limit 1" keeps the newest, giving null
        // when nothing matches.
        return mapper.selectOne(Wrappers.<MonitorRecordModel>lambdaQuery()
                .eq(MonitorRecordModel::getRuleId, ruleId)
                .eq(MonitorRecordModel::getTenantId, tenantId)
                .eq(StringUtil.isNotBlank(eocCompanyId), MonitorRecordModel::getEocCompanyId, eocCompanyId)
                .eq(StringUtil.isNotBlank(eocSiteId), MonitorRecordModel::getEocSiteId, eocSiteId)
                .orderByDesc(MonitorRecordModel::getUpdateTime).last("limit 1"));
    }

}
