/*
 * Declares rule, CDC rule and trigger instance operations: detail lookups keyed by rule id, tenant
 * id and an EOC level, save, modify and delete calls returning ResultDto, a backtrack date
 * handler, and trigger instance saving and lookup. Most lookups take an EocDto; modifyRule,
 * modifyCdcRule, queryRuleByRuleIdAndTenantId and both trigger instance methods take none.
 */
package com.drarenor.athena.cdme.service.facade.ops;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.RuleOpsDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

import java.util.List;

/**
 * 路由业务分层 - 规则&定时器&定时任务
 */
public interface IRuleTriggerOperatorFacadeService {

    /**
     * 查询规则详情
     */
    MonitorRuleDto queryRuleDetailByRuleId(String ruleId, String tenantId, EocDto eocDto);

    /**
     * 查询cdc规则详情
     */
    MonitorCdcRuleDto queryCdcRuleDetailByRuleId(String ruleId, String tenantId, EocDto eocDto);

    /**
     * Looks up one CDC rule DTO by the same rule id, tenant id and EOC key as the query methods
     * around it.
     */
    MonitorCdcRuleDto getByRuleIdAndTenantIdAndEocUnStatus(String ruleId, String tenantId, EocDto eocDto);

    /**
     * 根据规则id和租户id查询cdc规则详情
     */
    MonitorCdcRuleDto queryCdcRuleDetailByRuleIdAndTenantId(String ruleId, String tenantId, EocDto eocDto);

    /**
     * 查询规则详情，忽略启用状态
     */
    MonitorCdcRuleDto queryRuleDetailByRuleIdIgnoreIsEnable(String ruleId, String tenantId, EocDto eocDto);

    /**
     * 处理回溯日期
     */
    ResultDto<Void> handleBacktrackDate(String ruleId, String tenantId, EocDto eocDto, String backtrackDate);

    /**
     * 保存cdc规则
     */
    ResultDto<Void> saveCdcRule(MonitorRuleDto ruleDto, EocDto eocDto);

    /**
     * 修改规则
     */
    ResultDto<Void> modifyRule(MonitorRuleDto ruleDto);

    /**
     * 修改cdc规则
     */
    ResultDto<Void> modifyCdcRule(MonitorCdcRuleDto cdcRuleDto);

    /**
     * Returns repository models rather than DTOs, as a list, keyed only by rule id and tenant id
     * with no EOC argument.
     */
    List<MonitorRuleModel> queryRuleByRuleIdAndTenantId(String ruleId, String tenantId);

    ResultDto<Void> deleteRule(MonitorRuleDto ruleDto, EocDto eocDto);

    ResultDto<Void> deleteCdcRule(MonitorCdcRuleDto cdcRuleDto, EocDto eocDto);

    ResultDto<Void> saveTriggerIns(MonitorTriggerInsModel triggerInsModels);

    /**
     * Returns instances of the MonitorTriggerInsModel type that processEocMatchIns pairs with EOC
     * levels.
     */
    List<MonitorTriggerInsModel> queryTriggerInsByTriggerId(String triggerId);

    /**
     *
     * @param ruleId 规则id
     * @param tenantId 租户id
     * @param eocDto eoc信息
     */
    List<RuleOpsDto> listRuleDetailByRuleIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
}
