/*
 * Queries and updates stored detection rules by rule id, tenant and EOC. byRule fixes rule and
 * tenant, and byEoc adds strict EOC matching, where a blank company or site must equal NULL. The
 * list-by-EOC queries drop blank parts instead, so they span every value. Region never takes part
 * in any condition here.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorRuleMapper;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorRuleService")
public class MonitorRuleService extends AbstractRepositorService<CdmeMonitorRuleMapper, MonitorRuleModel> implements IMonitorRuleService {

    public MonitorRuleService(CdmeMonitorRuleMapper mapper) {
        super(mapper);
    }

    @Override
    public boolean editPageSizeByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto, Integer pageSize) {
        // The lookup only finds enabled rows, so a disabled rule gets no page-size change and the
        // call returns false.
        MonitorRuleModel rule = getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (rule == null) {
            return false;
        }
        rule.setPageSize(pageSize);
        // The whole loaded row is written back by id, with only the page size changed.
        return edit(rule);
    }

    @Override
    public boolean deleteByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        // Strict EOC match with the enable flag ignored, so a disabled rule is deleted as well.
        return mapper.delete(byEoc(byRule(ruleId, tenantId), eocDto)) > 0;
    }

    @Override
    public List<MonitorRuleModel> listByRuleIdAndTenantId(String ruleId, String tenantId) {
        // Every EOC copy of the rule is returned, in both enable states.
        return mapper.selectList(byRule(ruleId, tenantId));
    }

    @Override
    public MonitorRuleModel getByRuleIdAndTenantIdAndTriggerId(String ruleId, String tenantId, String triggerId) {
        // EOC and the enable flag play no part; only rule, tenant and trigger id are matched.
        return mapper.selectOne(byRule(ruleId, tenantId).eq(MonitorRuleModel::getTriggerId, triggerId));
    }

    /**
     * 启用中的规则; 运营单元为空的项匹配为空
     */
    @Override
    public MonitorRuleModel getByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        return mapper.selectOne(byEoc(byRule(ruleId, tenantId), eocDto).eq(MonitorRuleModel::getIsEnable, "Y"));
    }

    /**
     * 运营单元为空的项不作条件
     */
    @Override
    public List<MonitorRuleModel> listByTenantIdAndEoc(String tenantId, EocDto eocDto) {
        // Example: company C1 with a blank site returns the tenant's rules for C1 at any site;
        // both parts blank returns all of the tenant's rules.
        return mapper.selectList(Wrappers.<MonitorRuleModel>lambdaQuery()
                .eq(MonitorRuleModel::getTenantId, tenantId)
                .eq(StringUtil.isNotBlank(eocDto.getEocCompanyId()), MonitorRuleModel::getEocCompanyId, eocDto.getEocCompanyId())
                .eq(StringUtil.isNotBlank(eocDto.getEocSiteId()), MonitorRuleModel::getEocSiteId, eocDto.getEocSiteId()));
    }

    @Override
    public List<MonitorRuleModel> listByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        // Same loose EOC matching as listByTenantIdAndEoc, narrowed to one rule id.
        return mapper.selectList(byRule(ruleId, tenantId)
                .eq(StringUtil.isNotBlank(eocDto.getEocCompanyId()), MonitorRuleModel::getEocCompanyId, eocDto.getEocCompanyId())
                .eq(StringUtil.isNotBlank(eocDto.getEocSiteId()), MonitorRuleModel::getEocSiteId, eocDto.getEocSiteId()));
    }

    @Override
    public MonitorRuleModel getRuleByRuleIdAndTenantIdAndEocIgnoreIsEnable(String ruleId, String tenantId, EocDto eocDto) {
        // Strict EOC match like getByRuleIdAndTenantIdAndEoc, but without the enable filter.
        return mapper.selectOne(byEoc(byRule(ruleId, tenantId), eocDto));
    }

    private static LambdaQueryWrapper<MonitorRuleModel> byRule(String ruleId, String tenantId) {
        // Builds a fresh wrapper on each call, because byEoc and the callers add conditions to it
        // in place.
        return Wrappers.<MonitorRuleModel>lambdaQuery()
                .eq(MonitorRuleModel::getRuleId, ruleId)
                .eq(MonitorRuleModel::getTenantId, tenantId);
    }

    private static LambdaQueryWrapper<MonitorRuleModel> byEoc(LambdaQueryWrapper<MonitorRuleModel> wrapper, EocDto eocDto) {
        if (StringUtil.isBlank(eocDto.getEocCompanyId())) {
            wrapper.isNull(MonitorRuleModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorRuleModel::getEocCompanyId, eocDto.getEocCompanyId());
        }
        if (StringUtil.isBlank(eocDto.getEocSiteId())) {
            wrapper.isNull(MonitorRuleModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorRuleModel::getEocSiteId, eocDto.getEocSiteId());
        }
        return wrapper;
    }
}
