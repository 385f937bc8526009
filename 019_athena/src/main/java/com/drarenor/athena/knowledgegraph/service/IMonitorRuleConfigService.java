/*
 * Declares the monitor rule configuration service. Configs are saved, changed and removed either
 * from a MonitorRuleConfigDTO or from a tenant and code pair. They can be enabled and disabled
 * with or without an EocMapDTO, and looked up by mechanism, rule, tenant or EOC; the service also
 * takes change notices and sync results. Every method returns an untyped Object, so callers must
 * know the shape the implementation produces. Fourteen of the twenty-three members carry
 * @AllowAnonymous.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.domain.monitorRule.MonitorNoticeVO;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleConfigDTO;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleSyncResult;
import com.drarenor.athena.knowledgegraph.vo.MonitorEocChangeVO;

import java.util.List;

public interface IMonitorRuleConfigService extends DWService {
    @AllowAnonymous
    Object put(MonitorRuleConfigDTO monitorRuleConfigDTO) throws Exception;
    @AllowAnonymous
    Object delete(String tenantCode, String code) throws Exception;
    Object post(MonitorRuleConfigDTO monitorRuleConfigDTO) throws Exception;
    @AllowAnonymous
    Object putEnable(String tenantCode, String code) throws Exception;
    @AllowAnonymous
    Object putDisable(String tenantCode, String code) throws Exception;
    /**
     * Overloads the two-argument putEnable by adding an EocMapDTO; argument count alone picks the
     * overload, so a three-argument call with a null map still binds here.
     */
    @AllowAnonymous
    Object putEnable(String tenantCode, String code, EocMapDTO eocMapDTO) throws Exception;
    @AllowAnonymous
    Object putDisable(String tenantCode, String code, EocMapDTO eocMapDTO) throws Exception;
    @AllowAnonymous
    Object getRuleCodeByMechanism(String mechanismCode) throws DWBusinessException;

    Object postRuleCodeByMechanismWithEoc(String mechanismCode, OperationUnit operationUnit, String eoc) throws DWBusinessException;
    @AllowAnonymous
    Object get(String tenantCode, String code) throws Exception;
    @AllowAnonymous
    Object postEocChangeFromTenant(String tenantCode, List<String> ruleList) throws Exception;
    @AllowAnonymous
    Object postEocChange(MonitorEocChangeVO volume) throws Exception;
    Object getProductNameByMonitorRule(String monitorRuleCode) throws Exception;
    Object postNotice(MonitorRuleConfigDTO monitorRuleConfigDTO) throws Exception;
    /**
     * Overloads delete(String, String) with a whole DTO; any one-argument call binds here.
     */
    @AllowAnonymous
    Object delete(MonitorRuleConfigDTO monitorRuleConfigDTO) throws Exception;
    Object getCheckExecutingAction(String monitorRuleCode) throws Exception;
    @AllowAnonymous
    Object postFindMonitorRuleConfig(String tenantCode, String eoc, OperationUnit operationUnit, String mechanismCode) throws Exception;
    /**
     * Differs from the overload above only in its second parameter, List<String> rather than
     * String; a bare null there fits both, so such a call is ambiguous and needs a cast to
     * compile.
     */
    Object postFindMonitorRuleConfig(String tenantCode, List<String> full_code, OperationUnit operationUnit, String mechanismCode) throws Exception;
    /**
     * List counterpart of getProductNameByMonitorRule; both declare plain Exception.
     */
    Object getProductNamesByMonitorRuleList(List<String> ruleCodeList) throws Exception;
    @AllowAnonymous
    Object postReceiveMonitorRuleSyncResult(MonitorRuleSyncResult monitorRuleSyncResult) throws Exception;

    /**
     * Keyed by tenantId rather than the tenantCode used by the other members.
     */
    Object postQueryExpireRule(String tenantId, String appCode, String eventType, List<String> component) throws Exception;
    Object getCodeByTenant() throws Exception;

    @AllowAnonymous
    Object postNoticeWhenMonitorRuleConfigChange(MonitorNoticeVO monitorNoticeVO) throws Exception;
}
