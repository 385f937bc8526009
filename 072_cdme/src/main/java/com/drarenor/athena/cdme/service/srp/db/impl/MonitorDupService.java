/*
 * Stores per-rule duplicate data keyed by rule id, tenant, product name, company and site. Reads
 * and updates use byKey, where a blank company or site must match a null column. Deletes instead
 * skip blank EOC parts, so one delete can cover several rows.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorDupMapper;
import com.drarenor.athena.cdme.repository.model.MonitorDupModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorDupService;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorDupService")
public class MonitorDupService extends AbstractRepositorService<CdmeMonitorDupMapper, MonitorDupModel> implements IMonitorDupService {

    public MonitorDupService(CdmeMonitorDupMapper mapper) {
        super(mapper);
    }

    @Override
    public MonitorDupModel getByRuleIdAndTenantIdAndProdAndEocmap(String ruleId, String tenantId, String prod, EocDto eocDto) {
        // limit 1 keeps selectOne from failing when several rows share the key; one of them is
        // returned. The EocDto region is not part of the key.
        return mapper.selectOne(byKey(ruleId, tenantId, prod, eocDto.getEocCompanyId(), eocDto.getEocSiteId()).last("limit 1"));
    }

    @Override
    public boolean editByRuleIdAndTenantIdAndProdAndEocmap(MonitorDupModel model) {
        // Only dupData and updateTime are set on the change entity, and the key fields go into the
        // where clause, so the key fields cannot be changed this way.
        MonitorDupModel change = new MonitorDupModel();
        change.setDupData(model.getDupData());
        change.setUpdateTime(LocalDateTime.now());
        // No matching row gives false; nothing is inserted.
        return mapper.update(change, byKey(model.getRuleId(), model.getTenantId(), model.getProductName(),
                model.getEocCompanyId(), model.getEocSiteId())) > 0;
    }

    /**
     * 运营单元为空的项不作条件
     */
    @Override
    public boolean deleteByRuleIdAndTenantIdAndEocmap(String ruleId, String tenantId, EocDto eocDto) {
        // A blank company deletes the rule's rows for every company, and a blank site likewise
        // spans all sites.
        return mapper.delete(Wrappers.<MonitorDupModel>lambdaQuery()
                .eq(MonitorDupModel::getRuleId, ruleId)
                .eq(MonitorDupModel::getTenantId, tenantId)
                .eq(StringUtil.isNotBlank(eocDto.getEocCompanyId()), MonitorDupModel::getEocCompanyId, eocDto.getEocCompanyId())
                .eq(StringUtil.isNotBlank(eocDto.getEocSiteId()), MonitorDupModel::getEocSiteId, eocDto.getEocSiteId())) > 0;
    }

    /**
     * Example: a blank company and site S1 give rule, tenant and product equal, company IS NULL
     * and site = S1.
     */
    private static LambdaQueryWrapper<MonitorDupModel> byKey(String ruleId, String tenantId, String prod, String companyId, String siteId) {
        LambdaQueryWrapper<MonitorDupModel> wrapper = Wrappers.<MonitorDupModel>lambdaQuery()
                .eq(MonitorDupModel::getRuleId, ruleId)
                .eq(MonitorDupModel::getTenantId, tenantId)
                .eq(MonitorDupModel::getProductName, prod);
        if (StringUtil.isBlank(companyId)) {
            wrapper.isNull(MonitorDupModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorDupModel::getEocCompanyId, companyId);
        }
        if (StringUtil.isBlank(siteId)) {
            wrapper.isNull(MonitorDupModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorDupModel::getEocSiteId, siteId);
        }
        return wrapper;
    }
}
